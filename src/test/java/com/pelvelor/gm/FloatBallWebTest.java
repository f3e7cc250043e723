/*
 * Checks the floating ball that appears over the game's content view after a login, its menu built
 * from the xfc array in the login answer, and the SDK's web dialogs. Each test logs in through the
 * login dialog with login(xfc), finds the ball as a direct BlockingTouchView child of
 * android.R.id.content, and opens the menu by tapping the ball. Rows are tapped with tapRow, which
 * idles the main looper and returns the newest dialog. Pages are checked through Robolectric's
 * WebView shadow: the last loaded URL, and the JavaScript interface objects the SDK added, whose
 * methods are invoked by reflection as a page script would call them.
 */
package com.pelvelor.gm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import app.annotation.MethodEvent;
import com.pelvelor.gm.event.EventBus;
import com.pelvelor.gm.param.ThreeGMSubmitData;
import com.pelvelor.gm.sdk.SessionStore;
import com.pelvelor.gm.sdk.ThreeGMSdkImpl;
import com.pelvelor.gm.sdk.dialog.ConfirmDialog;
import com.pelvelor.gm.sdk.dialog.MessageDialog;
import com.pelvelor.gm.sdk.dialog.WebDialog;
import com.pelvelor.gm.sdk.dialog.WebViewDialog;
import com.pelvelor.gm.sdk.floatwidget.view.BallMenuView;
import com.pelvelor.gm.sdk.floatwidget.view.BlockingTouchView;
import com.pelvelor.gm.sdk.fw.service.FollowDialog;
import crypto.Encryptor;
import result.SdkEvent;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** Float ball and its menu after a login, and the SDK's web pages. */
public class FloatBallWebTest extends SdkTestBase {

    /**
     * Six entries, one per key the menu handles, so the menu test expects seven rows: these six
     * plus the switch row at the end; every entry has a drawable key, which the menu requires even
     * when it is empty.
     */
    private static final String MENU = "[{\"key\":\"kf\",\"title\":\"Help\",\"drawable\":\"\",\"header\":\"Hi\","
            + "\"gzaccount\":\"@acc\",\"gz\":\"Follow us\",\"info\":\"Daily 9-18\",\"tel\":\"555-0100\",\"qq\":\"12345\"},"
            + "{\"key\":\"hongbao\",\"title\":\"Gift\",\"drawable\":\"\",\"url\":\"http://127.0.0.1/hb\"},"
            + "{\"key\":\"news\",\"title\":\"News\",\"drawable\":\"\",\"url\":\"http://127.0.0.1/news\"},"
            + "{\"key\":\"forum\",\"title\":\"Forum\",\"drawable\":\"\",\"url\":\"https://forum.example/t\"},"
            + "{\"key\":\"lianshu\",\"title\":\"Page\",\"drawable\":\"\",\"url\":\"https://www.facebook.com/pg1\"},"
            + "{\"key\":\"gpdownload\",\"title\":\"Get\",\"drawable\":\"\",\"pkgName\":\"com.x.y\",\"fanPageName\":\"Fans\"}]";

    private int id(String name) {
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }

    /**
     * Returns the first direct child of that type, or null; it does not search deeper, so the ball
     * and menu are expected straight under the content view.
     */
    private <T extends View> T child(ViewGroup group, Class<T> type) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (type.isInstance(group.getChildAt(i))) {
                return type.cast(group.getChildAt(i));
            }
        }
        return null;
    }

    private BlockingTouchView ball() {
        return child((ViewGroup) activity.findViewById(android.R.id.content), BlockingTouchView.class);
    }

    /** init, then threeGMlogin through the LoginDialog with an account whose answer carries xfc. */
    private void login(String xfc) {
        ThreeGMSdkImpl.setLoggedIn(false);
        SessionStore.setBallMenuJson(null);
        server.setAccountExtra("xfc", xfc);
        server.addAccount("ballfan", "pw123456");
        initSdk();
        sdk.addThreeGMLogoutCallback(() -> calls.add("logout"));
        sdk.threeGMlogin(activity, recorder("login"));
        // The dialog appears asynchronously, so the test idles until it is showing before filling
        // the fields.
        idleUntil(() -> latestDialog() != null && latestDialog().isShowing());
        Dialog d = latestDialog();
        ((EditText) d.findViewById(id("id_9"))).setText("ballfan");
        ((EditText) d.findViewById(id("id_10"))).setText("pw123456");
        d.findViewById(id("id_14")).performClick();
        idleUntil(() -> call("login ") != null);
        // The whole calls list is the failure message, so a failed login shows its reason.
        assertTrue(calls.toString(), call("login ").startsWith("login onSuccess"));
    }

    /** Taps the ball and returns the menu's rows. */
    private ViewGroup openMenu() {
        // The tap adds a BallMenuView to the content view; id_93 is the container holding one
        // child per row.
        ball().performClick();
        BallMenuView menu = child((ViewGroup) activity.findViewById(android.R.id.content), BallMenuView.class);
        return menu.findViewById(id("id_93"));
    }

    private Dialog tapRow(ViewGroup rows, int i) {
        // The clickable part of a row is its id_0 view, not the row itself.
        rows.getChildAt(i).findViewById(id("id_0")).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return latestDialog();
    }

    private String loadedUrl(Dialog d) {
        ViewGroup holder = d.findViewById(id("id_84"));
        return shadowOf(child(holder, WebView.class)).getLastLoadedUrl();
    }

    /**
     * One down, move, up gesture over 100 ms starting at (10,10) and moving by dx and dy; all
     * three events share the same down time, as a real gesture's would.
     */
    private void drag(View v, float dx, float dy) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10 + dx, 10 + dy, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10 + dx, 10 + dy, 0));
    }

    /** What a page's script does: calls a method of the bridge the SDK added under name. */
    private void js(WebView web, String name, String method) throws Exception {
        // Looks up the object the SDK added under name and calls its no-argument method by
        // reflection; setAccessible allows the call even when the bridge's class is not public.
        Object bridge = shadowOf(web).getJavascriptInterface(name);
        Method m = bridge.getClass().getMethod(method);
        m.setAccessible(true);
        m.invoke(bridge);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void ballShowsAfterLoginHidesOnPauseAndKeepsItsPlace() {
        // The place is saved before login, so the ball first appears at (200,150).
        SessionStore.saveLastX(200);
        SessionStore.saveLastY(150);
        login("[]");

        BlockingTouchView ball = ball();
        assertEquals(View.VISIBLE, ball.getVisibility());
        assertEquals(200f, ball.getX(), 0f);
        assertEquals(150f, ball.getY(), 0f);
        // Pause hides the ball with GONE and resume shows it again.
        sdk.threeGMOnPause(activity);
        assertEquals(View.GONE, ball.getVisibility());
        sdk.threeGMOnResume(activity);
        assertEquals(View.VISIBLE, ball.getVisibility());

        // A drag moves it, sticks it to the nearer (right) side and remembers the place; no tap.
        drag(ball, 50, 100);
        // The ball snaps to the right edge, where its x is the parent's width minus its own; y
        // moves by exactly dy: 150 + 100 = 250.
        int right = ((View) ball.getParent()).getWidth() - ball.getWidth();
        assertEquals(right, ball.getX(), 0f);
        assertEquals(250f, ball.getY(), 0f);
        // The snapped place, not the raw drop point, is what gets saved.
        assertEquals(right, SessionStore.getLastX());
        assertEquals(250, SessionStore.getLastY());
        // No menu was added, so the drag was not taken as a tap.
        assertNull(child((ViewGroup) ball.getParent(), BallMenuView.class));
    }

    @Test
    public void ballStaysAwayWhenInitSwitchIsOff() {
        // is_xfc 0 in the init answer keeps the ball from being added, even though the login
        // carries a full menu.
        server.setInit("is_xfc", "0");
        login(MENU);
        assertNull(ball());
    }

    @Test
    public void menuRowsOpenTheirPages() throws Exception {
        // prompt supplies the two store keywords shown in the gpdownload confirmation.
        server.setInit("prompt", "ThreeGM,Google Play");
        login(MENU);
        ViewGroup rows = openMenu();
        // Six entries plus the switch row make seven.
        assertEquals(7, rows.getChildCount());
        String token = server.account("ballfan").token;

        // The kf row opens a FollowDialog whose lines run title, header, info, follow text,
        // account, tel, qq, which is not the JSON's key order.
        Dialog follow = tapRow(rows, 0);
        assertTrue(follow instanceof FollowDialog);
        List<String> texts = new ArrayList<>();
        ViewGroup lines = (ViewGroup) ((ViewGroup) follow.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < lines.getChildCount(); i++) {
            texts.add(((TextView) lines.getChildAt(i)).getText().toString());
        }
        assertEquals("[Help, Hi, Daily 9-18, Follow us, @acc, 555-0100, 12345]", texts.toString());

        // hongbao: the user's data travel encrypted in "maiteng", keyed by the page's host.
        Dialog gift = tapRow(rows, 1);
        // hongbao opens a WebViewDialog whose title view shows the entry's title.
        assertTrue(gift instanceof WebViewDialog);
        assertEquals("Gift", ((TextView) gift.findViewById(id("id_45"))).getText().toString());
        // The loaded URL is the entry's url plus a query; source=1 is in the clear, while the user
        // name and token are only inside maiteng.
        String signed = loadedUrl(gift);
        assertTrue(signed, signed.startsWith("http://127.0.0.1/hb?") && signed.contains("source=1"));
        String plain = Encryptor.decryptCbc("127.0.0.1", SessionStore.getCipherIv(), Uri.parse(signed).getQueryParameter("maiteng"));
        assertTrue(plain, plain.contains("uname=ballfan") && plain.contains("token=" + token));
        assertFalse(signed.contains(token));

        // Unlike hongbao, news carries the token in its query in plain text; the gift dialog is no
        // longer showing once news opens.
        String news = loadedUrl(tapRow(rows, 2));
        assertTrue(news, news.startsWith("http://127.0.0.1/news?") && news.contains("token=" + token));
        assertFalse(gift.isShowing());

        // An external forum url starts an Activity with that URL as its data instead of opening a
        // dialog.
        tapRow(rows, 3);
        assertEquals("https://forum.example/t", shadowOf(activity).getNextStartedActivity().getDataString());
        // The lianshu page URL is rewritten into the Facebook app's page scheme, keeping the page
        // id.
        tapRow(rows, 4);
        assertEquals("fb://page/pg1", shadowOf(activity).getNextStartedActivity().getDataString());

        // gpdownload first asks with a ConfirmDialog; nothing starts until its confirm button
        // id_36 opens the store page for pkgName.
        Dialog ask = tapRow(rows, 5);
        assertTrue(ask instanceof ConfirmDialog);
        assertEquals("Search ThreeGM or Google Play in the store, or follow Fans",
                ((TextView) ask.findViewById(id("id_37"))).getText().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());
        ask.findViewById(id("id_36")).performClick();
        assertEquals("market://details?id=com.x.y", shadowOf(activity).getNextStartedActivity().getDataString());

        // A second tap closes the menu.
        ball().performClick();
        // Tapping the ball while the menu is open removes the BallMenuView.
        assertNull(child((ViewGroup) ball().getParent(), BallMenuView.class));
    }

    @Test
    public void brokenMenuEntriesAreSkippedAndSwitchRowStaysLast() {
        // No drawable: skipped; a non-object: ends the list.
        login("[{\"key\":\"forum\",\"title\":\"A\"},{\"key\":\"forum\",\"title\":\"B\",\"drawable\":\"\"},7,"
                + "{\"key\":\"forum\",\"title\":\"C\",\"drawable\":\"\"}]");
        // Of the four entries only B survives: A has no drawable and is skipped, and 7 ends the
        // list, so C is never read; the switch row, titled by the str_0 string, follows as the
        // last row.
        ViewGroup rows = openMenu();
        assertEquals(2, rows.getChildCount());
        assertEquals("B", ((TextView) rows.getChildAt(0).findViewById(id("id_2"))).getText().toString());
        assertEquals(activity.getString(activity.getResources().getIdentifier("str_0", "string", activity.getPackageName())),
                ((TextView) rows.getChildAt(1).findViewById(id("id_2"))).getText().toString());
    }

    @Test
    public void switchRowLogsOutAndHidesTheBall() {
        login("[]");
        ViewGroup rows = openMenu();
        // The last row is the switch row; it asks with a MessageDialog and logs out only when
        // id_31 is clicked, so no logout is recorded before that.
        Dialog ask = tapRow(rows, rows.getChildCount() - 1);
        assertTrue(ask instanceof MessageDialog);
        assertNull(call("logout"));
        ask.findViewById(id("id_31")).performClick();
        idleUntil(() -> call("logout") != null);
        // After logout the ball is hidden, and a resume does not show it again while logged out.
        assertEquals(View.GONE, ball().getVisibility());
        assertFalse(sdk.isLoginSuccess());
        sdk.threeGMOnResume(activity);
        assertEquals(View.GONE, ball().getVisibility());
    }

    @Test
    public void noticePageLoadsItsUrlClosesAndAsksToExit() throws Exception {
        login("[]");
        final List<SdkEvent> events = new ArrayList<>();
        // An anonymous subscriber whose @MethodEvent method collects SdkEvent posts; it is
        // unregistered in finally so it does not stay on the bus after the test.
        Object game = new Object() {
            @MethodEvent
            public void onSdkEvent(SdkEvent e) {
                events.add(e);
            }
        };
        EventBus.getInstance().register(game);
        try {
            // nurl in the game/event answer makes the role-data submit open a WebDialog that loads
            // that URL.
            server.setEventData("nurl", "http://127.0.0.1/notice");
            sdk.threeGMSubmitData(activity, new ThreeGMSubmitData.SubmitBuilder().submitType("1").build(), recorder("submit"));
            idleUntil(() -> latestDialog() instanceof WebDialog);
            Dialog notice = latestDialog();
            assertEquals("http://127.0.0.1/notice", loadedUrl(notice));
            WebView web = child((ViewGroup) notice.findViewById(id("id_84")), WebView.class);

            // A link the page hands over that nothing can open leaves the page and the game running.
            Object bridge = shadowOf(web).getJavascriptInterface("fee");
            // The lookup takes one String parameter; the cast to Object passes null as that single
            // argument rather than as a null varargs array.
            Method startWeb = bridge.getClass().getMethod("startWeb", String.class);
            startWeb.setAccessible(true);
            startWeb.invoke(bridge, (Object) null);
            shadowOf(android.os.Looper.getMainLooper()).idle();
            assertTrue(notice.isShowing());

            // exitGame posts exactly one SdkEvent of type EXIT_GAME and leaves the notice open;
            // only close dismisses it.
            js(web, "fee", "exitGame");
            assertEquals(1, events.size());
            assertEquals(SdkEvent.EXIT_GAME, events.get(0).getType());
            assertTrue(notice.isShowing());
            js(web, "fee", "close");
            assertFalse(notice.isShowing());
        } finally {
            EventBus.getInstance().unregister(game);
        }
    }
}
