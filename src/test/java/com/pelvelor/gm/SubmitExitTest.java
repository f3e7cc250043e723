/*
 * Checks role submission, the RBI event, the exit dialog, and how lifecycle calls and activity
 * results are passed on, against the local server from SdkTestBase. Most tests log in through
 * login(), which submits once before login so that both the not-logged-in failure and the later
 * report can be checked. Server answers are shaped with setEventData, setNextAnswer and failNext
 * before each call. Results are read from server requests, recorded callbacks, Adjust's tracked
 * events and the views the SDK adds.
 */
package com.pelvelor.gm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.adjust.sdk.Adjust;
import com.pelvelor.gm.param.ThreeGMSubmitData;
import com.pelvelor.gm.sdk.SessionStore;
import com.pelvelor.gm.sdk.ThreeGMSdkImpl;
import com.pelvelor.gm.sdk.dialog.WebDialog;
import com.pelvelor.gm.sdk.floatwidget.view.BlockingTouchView;

import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

/** Submit role data and RBI, game exit, lifecycle forwarding. */
public class SubmitExitTest extends SdkTestBase {

    private View view(Dialog d, String id) {
        return d.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()));
    }

    /**
     * Depth-first search that returns the first view of the given type, the root itself included;
     * null when none is found.
     */
    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private ThreeGMSubmitData role(String type) {
        return new ThreeGMSubmitData.SubmitBuilder().submitRoleId("r1").submitRoleName("Hero")
                .submitRoleLevel(3).submitServerId("s1").submitServerName("S One").submitType(type).build();
    }

    /**
     * Init, a submit before login (its callback then also hears the login report), and sign-in
     * with a server account through the SDK's login dialog; returns once the login report is in.
     */
    private void login() {
        // Clears the login flag left by earlier tests; init is not reset here.
        ThreeGMSdkImpl.setLoggedIn(false);
        SessionStore.setAdEnabled(true);
        server.addAccount("player1", "secret1");
        initSdk();
        sdk.threeGMSubmitData(activity, role(ThreeGMQuantity.SUBMIT_TYPE_ENTER), recorder("early"));
        idleUntil(() -> call("early ") != null);
        sdk.threeGMlogin(activity, recorder("login"));
        idleFor(100);
        Dialog d = latestDialog();
        ((EditText) view(d, "id_9")).setText("player1");
        ((EditText) view(d, "id_10")).setText("secret1");
        ((CheckBox) view(d, "id_12")).setChecked(true);
        view(d, "id_14").performClick();
        // The early callback's success arrives only with the login report, so this wait covers the
        // whole login.
        idleUntil(() -> call("early onSuccess") != null);
        assertTrue(calls.toString(), call("login onSuccess") != null);
        // Cleared so that lastRequest in each test sees only that test's own calls.
        server.clearRequests();
    }

    /** The login flag is static: leave the SDK logged out for the classes that run later. */
    @After
    public void loggedOut() {
        ThreeGMSdkImpl.setLoggedIn(false);
    }

    @Test
    public void submitRoleData() throws Exception {
        login();
        int tracked = Adjust.getTrackedEvents().size();
        // The next game/event answer carries this pkg, which the SDK opens as a market link.
        server.setEventData("pkg", "com.example.next");
        sdk.threeGMSubmitData(activity, role(ThreeGMQuantity.SUBMIT_TYPE_CREATE), recorder("submit"));
        idleUntil(() -> call("submit ") != null);

        assertEquals("submit onSuccess submit success.", call("submit "));
        JSONObject sent = server.lastRequest("game/event").params;
        assertEquals("r1", sent.getString(ThreeGMQuantity.SUBMIT_ROLE_ID));
        // The level goes out as the string "3".
        assertEquals("3", sent.getString(ThreeGMQuantity.SUBMIT_ROLE_LEVEL));
        assertEquals(ThreeGMQuantity.SUBMIT_TYPE_CREATE, sent.getString(ThreeGMQuantity.SUBMIT_TYPE));
        // SessionStore's setters are named apart from what they keep, as RequestUrlUtils reads it.
        assertEquals("r1", SessionStore.getRoleId());
        assertEquals("Hero", SessionStore.getRoleName());
        assertEquals("s1", SessionStore.getServerId());
        // The create-role Adjust event, and the answer's pkg opens the store.
        assertEquals(tracked + 1, Adjust.getTrackedEvents().size());
        assertEquals("YOUR_ROLE_CREATE_EVENT_TOKEN",
                Adjust.getTrackedEvents().get(tracked).getEventToken());
        assertEquals(Uri.parse("market://details?id=com.example.next"),
                shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void submitFailures() {
        login();
        // The submit made before login failed at once with 10005.
        assertEquals("early onFail 10005 sdk not login.", call("early onFail"));
        server.setNextAnswer("game/event", 0, "bad role", null);
        sdk.threeGMSubmitData(activity, role(ThreeGMQuantity.SUBMIT_TYPE_UPGRADE), recorder("state0"));
        idleUntil(() -> call("state0 ") != null);
        // State 0 fails with code 2 and the SDK's own text, not the server's message.
        assertEquals("state0 onFail 2 submit fail", call("state0 "));

        server.failNext("game/event", 500);
        sdk.threeGMSubmitData(activity, role(ThreeGMQuantity.SUBMIT_TYPE_UPGRADE), recorder("http"));
        idleUntil(() -> call("http ") != null);
        // An HTTP 500 gives the same code and text as a refused answer.
        assertEquals("http onFail 2 submit fail", call("http "));
    }

    @Test
    public void submitRbiSendsItsTypeAndExt() throws Exception {
        // RBI needs only init, with no login.
        initSdk();
        sdk.threeGMSubmitRBI(activity, ThreeGMQuantity.SUBMIT_LOADING_1, "{\"step\":1}");
        idleUntil(() -> server.lastRequest("game/event") != null);
        JSONObject sent = server.lastRequest("game/event").params;
        // SUBMIT_LOADING_1 goes out as loading1, and the ext string is passed on as is.
        assertEquals("loading1", sent.getString(ThreeGMQuantity.SUBMIT_TYPE));
        assertEquals("{\"step\":1}", sent.getString(ThreeGMQuantity.SUBMIT_EXT));
    }

    @Test
    public void gameExitAsksTheUser() {
        sdk.threeGMGameExit(activity, recorder("exit"));
        // No init is needed; id_34 confirms the exit.
        view(latestDialog(), "id_34").performClick();
        idleFor(100);
        assertEquals("exit onSuccess exit success.", call("exit "));

        calls.clear();
        sdk.threeGMGameExit(activity, recorder("exit"));
        Dialog stay = latestDialog();
        view(stay, "id_35").performClick();
        idleFor(100);
        // id_35 cancels with 10005 and closes the dialog.
        assertEquals("exit onFail 10005 user cancel.", call("exit "));
        assertFalse(stay.isShowing());
    }

    @Test
    public void lifecycleReachesTheBallSignInAndNotice() {
        login();
        BlockingTouchView ball = find(activity.findViewById(android.R.id.content), BlockingTouchView.class);
        sdk.threeGMOnPause(activity);
        // Pause hides the floating ball and resume shows it again.
        assertEquals(View.GONE, ball.getVisibility());
        sdk.threeGMOnResume(activity);
        assertEquals(View.VISIBLE, ball.getVisibility());

        // A notice answer opens the notice page, and an activity result reaches its file chooser.
        String nurl = server.baseUrl() + "/notice";
        // The next event answer carries nurl, which the SDK opens in a WebDialog.
        server.setEventData("nurl", nurl);
        sdk.threeGMSubmitData(activity, role(ThreeGMQuantity.SUBMIT_TYPE_ENTER), recorder("submit"));
        idleUntil(() -> latestDialog() instanceof WebDialog);
        assertEquals("submit onSuccess submit success.", call("submit "));
        WebView page = find(latestDialog().getWindow().getDecorView(), WebView.class);
        assertEquals(nurl, shadowOf(page).getLastLoadedUrl());
        AtomicReference<Uri[]> chosen = new AtomicReference<>();
        // chosen::set is the chooser's result callback, filled when the activity result arrives.
        shadowOf(page).getWebChromeClient().onShowFileChooser(page, chosen::set, null);
        Uri image = Uri.parse("content://images/1");
        // Request code 1272 with RESULT_OK hands the intent's data Uri to the waiting chooser.
        sdk.threeGMOnActivityResult(activity, 1272, Activity.RESULT_OK, new Intent().setData(image));
        idleFor(100);
        assertEquals(image, chosen.get()[0]);

        // Google's request code: a cancelled sign-in is shown, then reported to the login callback.
        calls.clear();
        sdk.threeGMOnActivityResult(activity, 1880, Activity.RESULT_CANCELED, null);
        Dialog shown = latestDialog();
        // The cancel is shown first, and it reaches the login callback with 10005 only after id_36
        // is pressed.
        assertEquals("Login user canceled.", ((TextView) view(shown, "id_37")).getText().toString());
        view(shown, "id_36").performClick();
        idleFor(100);
        assertEquals("login onFail 10005 google login error, detail --> Login user canceled.", call("login "));

        // A null activity makes the call throw a RuntimeException.
        assertThrows(RuntimeException.class, () -> sdk.threeGMOnActivityResult(null, 1880, 0, null));
        sdk.threeGMOnDestroy(activity);
        // Destroy removes the ball from the view tree.
        assertNull(ball.getParent());
    }
}
