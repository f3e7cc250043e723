/*
 * Runs one login and logout pass through the game end to end: it starts a local PlatformServer,
 * points ApiEndpoints and UrlProvider at it, builds the activity, sends SDK calls in through
 * CallSDK and waits until the matching callback text shows up among UnityPlayer's recorded
 * messages. The main looper does not run by itself under Robolectric here, so waitFor and idle
 * move it forward by hand while the test polls.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.unity3d.player.UnityPlayer;

import api.ApiEndpoints;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.PlatformServer;
import url.UrlProvider;

/**
 * Runs the example game under Robolectric (the Android host here) against the platform server
 * stand-in, plays a player's part (types an account into the login dialog) and prints every
 * message that reaches the game through the UnityPlayer stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    @Test
    public void run() throws Exception {
        PlatformServer server = new PlatformServer();
        server.start();
        // Both base URLs are set before the activity is built, so any request the SDKs send while
        // it is being created goes to this server.
        ApiEndpoints.baseUrl = server.baseUrl();
        UrlProvider.setBaseUrl(server.baseUrl());
        server.addAccount("player1", "secret1");
        try {
            GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
            waitFor("_OnInitSuccess");
            System.out.println("Lua CallSDK getConfig -> " + game.sdk().CallSDK("FeiLeAndroid", "getConfig", "{}", 1));

            game.sdk().CallSDK("FeiLeAndroid", "login", "{}", 2);
            // Gives the login dialog time to be shown, because getLatestDialog below reads
            // whatever dialog was opened last.
            idle(500);
            Dialog login = ShadowDialog.getLatestDialog();
            ((EditText) find(login, "id_9")).setText("player1");
            ((EditText) find(login, "id_10")).setText("secret1");
            find(login, "id_14").performClick();
            waitFor("_OnUserLoginSuccess");

            game.sdk().CallSDK("FeiLeAndroid", "logout", "{}", 3);
            waitFor("_OnUserLogoutSuccess");
        } finally {
            // These are printed in finally, so a failed waitFor still shows every message that did
            // reach the game, and the server is stopped either way.
            for (UnityPlayer.Message m : UnityPlayer.messages()) {
                System.out.println("to the game: " + m.obj + "." + m.method + " " + m.msg);
            }
            server.stop();
        }
    }

    private static View find(Dialog dialog, String key) {
        return dialog.findViewById(dialog.getContext().getResources()
                .getIdentifier(key, "id", dialog.getContext().getPackageName()));
    }

    /**
     * Scans all recorded messages each time, not only new ones, so text that arrived earlier
     * satisfies it at once; it gives up after 15 seconds of wall time.
     */
    private static void waitFor(String text) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            for (UnityPlayer.Message m : UnityPlayer.messages()) {
                if (m.msg != null && m.msg.contains(text)) {
                    return;
                }
            }
            idle(100);
        }
        throw new AssertionError("no " + text + " reached the game");
    }

    /**
     * Each pass moves the looper's clock on 100 ms and then sleeps 10 ms of real time, so the
     * looper clock runs well ahead of wall time; the do-while makes at least one pass even when ms
     * is 0.
     */
    private static void idle(long ms) {
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        } while (System.currentTimeMillis() < end);
    }
}
