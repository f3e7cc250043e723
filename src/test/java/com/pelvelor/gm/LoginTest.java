/*
 * Drives the login dialog and the dialogs it opens by typing into fields and clicking views, then
 * checks the recorded callbacks, the requests the test server received, and what UserStore and
 * SessionStore kept. resetLogin clears the saved users, last login, guest data and the Facebook
 * and Google accounts before every test, so each one starts at an empty login dialog. loginDialog
 * inits and opens the dialog, and success waits for a named callback and returns the JSON after
 * its onSuccess prefix. Account, guest, Facebook and Google logins are therefore all checked the
 * same way.
 */
package com.pelvelor.gm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.Profile;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.pelvelor.gm.event.EventBus;
import com.pelvelor.gm.sdk.SessionStore;
import com.pelvelor.gm.sdk.ThreeGMSdkImpl;
import com.pelvelor.gm.sdk.confirm.DialogResult;
import com.pelvelor.gm.sdk.user.UserManager;
import com.pelvelor.gm.sdk.user.UserStore;
import com.pelvelor.gm.sdk.user.login.ModifyPasswordDialog;
import com.pelvelor.gm.sdk.user.helper.fb.FbEvent;
import com.pelvelor.gm.sdk.user.helper.google.GoogleSignInHelper;

import app.annotation.MethodEvent;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Login, switch account, logout, change password, against the platform server stand-in. */
public class LoginTest extends SdkTestBase {

    @Before
    public void resetLogin() {
        // The Facebook profile, token and Google test account are static, so they are cleared too;
        // otherwise a social login left over from another test would be picked up.
        ThreeGMSdkImpl.setLoggedIn(false);
        SessionStore.saveUserList("");
        SessionStore.saveLastLogin("");
        SessionStore.saveGuestData("");
        SessionStore.saveFbUserList("");
        SessionStore.saveGpUserList("");
        Profile.setCurrentProfile(null);
        AccessToken.setCurrentAccessToken(null);
        GoogleSignIn.setTestAccount(null);
    }

    private View view(Dialog d, String id) {
        return d.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()));
    }

    private void type(Dialog d, String id, String text) {
        ((EditText) view(d, id)).setText(text);
    }

    private String str(String name) {
        return activity.getString(activity.getResources().getIdentifier(name, "string", activity.getPackageName()));
    }

    private String text(Dialog d, String id) {
        return ((TextView) view(d, id)).getText().toString();
    }

    /** Init, then threeGMlogin; returns the login dialog it shows. */
    private Dialog loginDialog() {
        // Idles a fixed 200 ms and returns the newest dialog, which is taken to be the login
        // dialog.
        initSdk();
        sdk.threeGMlogin(activity, recorder("login"));
        idleFor(200);
        return latestDialog();
    }

    /**
     * Returns whatever dialog is newest after 300 ms: a message dialog when the click showed one,
     * otherwise the same dialog.
     */
    private Dialog click(Dialog d, String id) {
        view(d, id).performClick();
        idleFor(300);
        return latestDialog();
    }

    /**
     * Waits for any callback with that name, then requires it to be onSuccess; a failure makes the
     * assert fail with the whole calls list as its message.
     */
    private JSONObject success(String name) throws Exception {
        idleUntil(() -> call(name + " ") != null);
        String ok = call(name + " onSuccess ");
        assertNotNull(calls.toString(), ok);
        return new JSONObject(ok.substring((name + " onSuccess ").length()));
    }

    private void accountLogin(String name, String pwd) throws Exception {
        server.addAccount(name, pwd);
        Dialog d = loginDialog();
        type(d, "id_9", name);
        type(d, "id_10", pwd);
        click(d, "id_14");
        success("login");
    }

    @Test
    public void accountLoginSavesTheAccountAndTheNextLoginUsesIt() throws Exception {
        server.addAccount("alice", "pw1");
        Dialog d = loginDialog();
        type(d, "id_9", "alice");
        type(d, "id_10", "pw1");
        click(d, "id_14");
        JSONObject token = success("login");
        assertEquals(server.account("alice").token, token.getString("token"));
        assertEquals("alice", token.getString("userName"));
        // An account login has no bind, so bindType and bindId are empty strings.
        assertEquals("", token.getString("bindType"));
        assertEquals("", token.getString("bindId"));
        assertTrue(sdk.isLoginSuccess());
        assertFalse(d.isShowing());
        // The account is saved first in the user list and as the last login.
        assertEquals("alice", UserStore.loadUsers().getFirst().getUserName());
        assertEquals("alice", new JSONObject(SessionStore.getLastLogin()).getString("userName"));

        calls.clear();
        // The repeat login uses the saved account without showing a new dialog, and its loginreg
        // request carries btype 4.
        sdk.threeGMlogin(activity, recorder("login"));
        assertEquals("alice", success("login").getString("userName"));
        assertSame(d, latestDialog());
        assertEquals("4", server.lastRequest("self/loginreg").params.getString("btype"));

        // An account the server answers with btype "4" is saved with it; its next login sends one request.
        server.setAccountExtra("btype", "4");
        calls.clear();
        sdk.threeGMlogin(activity, recorder("login"));
        success("login");
        calls.clear();
        // Counting before this login and again after a 500 ms idle shows that the btype 4 account
        // makes exactly one loginreg request.
        int asked = server.requests("self/loginreg").size();
        sdk.threeGMlogin(activity, recorder("login"));
        success("login");
        idleFor(500);
        assertEquals(asked + 1, server.requests("self/loginreg").size());
    }

    @Test
    public void emptyNameOrPasswordShowsItsMessageAndSendsNothing() {
        Dialog d = loginDialog();
        // An empty name shows str_14, and a name with no password shows str_15; neither sends
        // user/login.
        Dialog msg = click(d, "id_14");
        assertEquals(str("str_14"), text(msg, "id_37"));
        type(d, "id_9", "alice");
        msg = click(d, "id_14");
        assertEquals(str("str_15"), text(msg, "id_37"));
        assertNull(server.lastRequest("user/login"));
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        server.addAccount("alice", "pw1");
        Dialog d = loginDialog();
        type(d, "id_9", "alice");
        type(d, "id_10", "nope");
        view(d, "id_14").performClick();
        // The wrong password shows the server's text over the still-open login dialog, and no
        // login callback is made.
        idleUntil(() -> latestDialog() != d);
        assertEquals("wrong password", text(latestDialog(), "id_37"));
        assertTrue(d.isShowing());
        assertFalse(sdk.isLoginSuccess());
        assertNull(call("login "));
    }

    @Test
    public void registerPanelRegistersAndLogsIn() throws Exception {
        Dialog d = loginDialog();
        // id_16 switches the same dialog to its register panel id_6.
        click(d, "id_16");
        assertEquals(View.VISIBLE, view(d, "id_6").getVisibility());
        type(d, "id_24", "bob");
        type(d, "id_25", "pw2");
        // Without the second agreement ticked it shows the agreement and registers nothing.
        ((CheckBox) view(d, "id_27")).setChecked(false);
        // With id_27 unticked, the register button id_29 opens the agreement as a
        // ModifyPasswordDialog instead of sending user/reg.
        Dialog agreement = click(d, "id_29");
        assertTrue(agreement instanceof ModifyPasswordDialog);
        assertNull(server.lastRequest("user/reg"));
        agreement.dismiss();
        ((CheckBox) view(d, "id_27")).setChecked(true);
        click(d, "id_29");
        // Registration ends in an ordinary login callback, and the server stores the typed
        // password.
        assertEquals("bob", success("login").getString("userName"));
        assertEquals("pw2", server.account("bob").upwd);
        assertNotNull(server.lastRequest("user/reg"));
    }

    @Test
    public void guestGetsAnAccountConfirmsItThenLogsInWithTheStoredOne() throws Exception {
        Dialog d = loginDialog();
        // The guest button id_21 gets an account from yk/visiterreg and shows it for confirmation;
        // id_60 confirms.
        click(d, "id_21");
        idleUntil(() -> latestDialog() != d);
        click(latestDialog(), "id_60");
        JSONObject token = success("login");
        assertEquals(1, server.requests("yk/visiterreg").size());
        assertTrue(token.getString("userName").startsWith("yk"));

        // A second guest tap during a switch logs in with the stored guest account through
        // self/loginreg: visiterreg is still called only once, and the same userId comes back.
        sdk.threeGMSwitchAccount(activity, recorder("switch"));
        idleFor(200);
        click(latestDialog(), "id_21");
        assertEquals(token.getString("userId"), success("switch").getString("userId"));
        assertEquals(1, server.requests("yk/visiterreg").size());
        assertEquals(token.getString("userName"), server.lastRequest("self/loginreg").params.getString("uname"));
    }

    @Test
    public void facebookLogsInWithTheSignedInAccountOrReportsCancel() throws Exception {
        Dialog d = loginDialog();
        // With no Facebook profile or token set, the Facebook button id_23 gives 10006 with a
        // cancel text.
        click(d, "id_23");
        idleUntil(() -> call("login ") != null);
        assertEquals("login onFail 10006 facebook login fail, user cancel.", call("login "));

        calls.clear();
        // Once signed in, binit/index and self/loginreg both carry btype 2, the token string
        // travels inside bdata, and the answer has bindType 2 with the profile id as bindId.
        signedInOnFacebook();
        sdk.threeGMlogin(activity, recorder("login"));
        idleFor(200);
        click(latestDialog(), "id_23");
        JSONObject token = success("login");
        assertEquals("2", token.getString("bindType"));
        assertEquals("fb-7", token.getString("bindId"));
        assertEquals("2", server.lastRequest("binit/index").params.getString("btype"));
        assertEquals("fbtok", new JSONObject(server.lastRequest("self/loginreg").params.getString("bdata")).getString("tokenString"));
    }

    /**
     * Clicks the Google button, takes the sign-in Intent it started, and hands it back as
     * RESULT_OK with its own request code, as the sign-in Activity would.
     */
    private void googleButtonAndSignInResult(Dialog d) {
        click(d, "id_22");
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull(started);
        sdk.threeGMOnActivityResult(activity, started.requestCode, Activity.RESULT_OK, started.intent);
        idleFor(200);
    }

    @Test
    public void googleLogsInWithTheSignedInAccountOrReportsItsError() throws Exception {
        googleButtonAndSignInResult(loginDialog());
        idleUntil(() -> call("login ") != null);
        // With no test account set, sign-in fails with code 10005.
        assertTrue(call("login "), call("login ").startsWith("login onFail 10005 google login error"));

        calls.clear();
        GoogleSignIn.setTestAccount(new GoogleSignInAccount("gp-9", "g@x.test", "Gee", "G"));
        sdk.threeGMlogin(activity, recorder("login"));
        idleFor(200);
        googleButtonAndSignInResult(latestDialog());
        JSONObject token = success("login");
        assertEquals("1", token.getString("bindType"));
        assertEquals("gp-9", token.getString("bindId"));

        // The game starts again with that account still cached on the device: a failed sign-in is
        // an error, not that account.
        Field signedIn = GoogleSignInHelper.class.getDeclaredField("signedIn");
        // signedIn is private, so it is reset on the helper's instance by reflection; the last
        // login is cleared too, so nothing saved can stand in for the sign-in.
        signedIn.setAccessible(true);
        signedIn.set(GoogleSignInHelper.getInstance(), false);
        calls.clear();
        GoogleSignIn.setTestAccount(null);
        SessionStore.saveLastLogin("");
        sdk.threeGMlogin(activity, recorder("login"));
        idleFor(200);
        googleButtonAndSignInResult(latestDialog());
        idleUntil(() -> call("login ") != null);
        assertTrue(call("login "), call("login ").startsWith("login onFail 10005 google login error"));
    }

    @Test
    public void cancelButtonGives10006() {
        server.addAccount("alice", "pw1");
        Dialog d = loginDialog();
        type(d, "id_9", "alice");
        type(d, "id_10", "pw1");
        // Cancelled while its login request is on the way: the late answer is dropped, no message.
        calls.clear();
        view(d, "id_14").performClick();
        // id_8 cancels right after the login click, before the request's answer has been handled.
        click(d, "id_8");
        idleUntil(() -> call("login ") != null);
        // The extra 500 ms gives a late answer time to arrive; the list still holds only the
        // cancel, and no new dialog appeared.
        idleFor(500);
        assertEquals("[login onFail 10006 user cancel.]", calls.toString());
        assertFalse(d.isShowing());
        assertSame(d, latestDialog());
    }

    @Test
    public void switchAccountShowsTheDialogAndAnswersTheSwitchCallback() throws Exception {
        accountLogin("alice", "pw1");
        server.addAccount("carol", "pw3");
        calls.clear();
        sdk.threeGMSwitchAccount(activity, recorder("switch"));
        idleFor(200);
        Dialog d = latestDialog();
        // The switch dialog is prefilled with the current account's name.
        assertEquals("alice", text(d, "id_9"));
        type(d, "id_9", "carol");
        type(d, "id_10", "pw3");
        click(d, "id_14");
        assertEquals("carol", success("switch").getString("userName"));
        // A switch answers only the switch callback, never the login one.
        assertNull(call("login "));
        assertTrue(sdk.isLoginSuccess());
    }

    /** Sees the Facebook helper's events and the logout result on the SDK's bus. */
    public static class FbEvents {
        final List<Integer> actions = new ArrayList<>();

        final List<Integer> results = new ArrayList<>();

        @MethodEvent
        public void on(FbEvent event) {
            actions.add(event.getActionType());
        }

        @MethodEvent
        public void on(DialogResult result) {
            results.add(result.getCode());
        }
    }

    private void signedInOnFacebook() {
        // A profile with id fb-7 and a token fbtok that expires in one hour give the SDK a
        // signed-in Facebook user.
        Profile.setCurrentProfile(new Profile("fb-7", "Ann", null, "Lee", "Ann Lee", null));
        AccessToken.setCurrentAccessToken(new AccessToken("fbtok", Collections.singleton("public_profile"),
                new Date(System.currentTimeMillis() + 3600000), new Date()));
    }

    @Test
    public void logoutSignsOutOfFacebookAndGoogleAndCallsBack() throws Exception {
        signedInOnFacebook();
        GoogleSignIn.setTestAccount(new GoogleSignInAccount("gp-9", "g@x.test", "Gee", "G"));
        // Logs in with Google while Facebook is also signed in, so the logout has both to sign out
        // of.
        googleButtonAndSignInResult(loginDialog());
        success("login");
        assertNotNull(GoogleSignIn.getLastSignedInAccount(activity));
        FbEvents fb = new FbEvents();
        EventBus.getInstance().register(fb);
        sdk.addThreeGMLogoutCallback(() -> calls.add("logout"));
        sdk.threeGMLogout(activity);
        // Logout is asynchronous; the wait ends only once the callback, a Facebook action and a
        // dialog result have all arrived.
        idleUntil(() -> calls.contains("logout") && !fb.actions.isEmpty() && !fb.results.isEmpty());
        EventBus.getInstance().unregister(fb);
        // Exactly one Facebook logout action and one CONFIRM result are posted.
        assertEquals(Collections.singletonList(FbEvent.ACTION_LOGOUT), fb.actions);
        assertEquals(Collections.singletonList(DialogResult.CONFIRM), fb.results);
        assertFalse(UserManager.isLoggedIn());
        assertFalse(sdk.isLoginSuccess());
        assertNull(GoogleSignIn.getLastSignedInAccount(activity));
        // After a logout the next login asks again instead of reusing the saved Google token.
        Dialog before = latestDialog();
        sdk.threeGMlogin(activity, recorder("again"));
        idleFor(200);
        // After logout a new login dialog is shown and no Google sign-in is started, so the saved
        // Google login is not reused.
        assertNotSame(before, latestDialog());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void changePasswordKeepsTheNewPasswordOrShowsTheServersMessage() throws Exception {
        accountLogin("alice", "pw1");
        sdk.threeGMSwitchAccount(activity, recorder("switch"));
        idleFor(200);
        Dialog login = latestDialog();
        // id_17 opens the change-password dialog, prefilled with the saved name and password.
        Dialog d = click(login, "id_17");
        assertEquals("alice", text(d, "id_110"));
        assertEquals("pw1", text(d, "id_111"));
        type(d, "id_111", "bad");
        type(d, "id_112", "pw9");
        view(d, "id_113").performClick();
        // With the old password wrong, the server's message appears as a toast, and the server
        // keeps pw1.
        idleUntil(() -> "wrong password".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("pw1", server.account("alice").upwd);

        type(d, "id_111", "pw1");
        view(d, "id_113").performClick();
        // With the right old password the dialog closes, and the new password is on the server,
        // first in UserStore, and in the login dialog's password field.
        idleUntil(() -> !d.isShowing());
        assertEquals("pw9", server.account("alice").upwd);
        assertEquals("pw9", UserStore.loadUsers().getFirst().getPassword());
        assertEquals("pw9", text(login, "id_10"));
    }
}
