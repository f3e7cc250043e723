/*
 * Drives the SDK as a player would: a guest logs in through the dialogs, then threeGMBindAccount
 * runs in each bind mode. Each test checks the callback text kept by recorder, the requests the
 * PlatformServer received, and the uid JSON that UserAccount saved. Facebook and Google sign-in
 * state is set through their static setters before each click. start and loggedOut reset the
 * static login and bind flags that the test classes share.
 */
package com.pelvelor.gm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.Profile;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.pelvelor.gm.sdk.ThreeGMSdkImpl;
import com.pelvelor.gm.sdk.user.UserAccount;
import com.pelvelor.gm.sdk.user.UserManager;
import com.pelvelor.gm.sdk.user.bind.BindDialog;

import java.util.Collections;
import java.util.Date;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import server.PlatformServer;

/** Bind account: threeGMBindAccount after a guest login, against the platform server stand-in. */
public class BindTest extends SdkTestBase {

    /**
     * Dialog views are looked up by their resource names in the activity's package, so the tests
     * can use the same keys as the layouts.
     */
    private View view(Dialog d, String id) {
        return d.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()));
    }

    private String message() {
        return ((TextView) view(latestDialog(), "id_37")).getText().toString();
    }

    /** The login dialog's guest button and the account dialog's confirm, as a player does. */
    private void loginAsGuest() {
        // Clears the bind flag and the saved uid left by earlier tests, so each guest login starts
        // from the same state.
        UserManager.isBinding = false;
        UserAccount.saveUid("");
        sdk.threeGMlogin(activity, recorder("login"));
        view(latestDialog(), "id_21").performClick();
        idleUntil(() -> view(latestDialog(), "id_60") != null);
        view(latestDialog(), "id_60").performClick();
        idleUntil(() -> call("login ") != null);
    }

    private void start() {
        ThreeGMSdkImpl.setLoggedIn(false);
        Profile.setCurrentProfile(null);
        AccessToken.setCurrentAccessToken(null);
        // Clearing Facebook and Google state before initSdk keeps an earlier test's signed-in user
        // from being picked up.
        GoogleSignIn.setTestAccount(null);
        initSdk();
    }

    /** Leaves the shared login and bind state as a fresh process has it, for the other classes. */
    @After
    public void loggedOut() {
        ThreeGMSdkImpl.setLoggedIn(false);
        UserManager.isBinding = false;
    }

    @Test
    public void bindAllDialogFacebookButtonBindsTheGuest() throws Exception {
        start();
        loginAsGuest();
        // The guest login created the first server account, and the bind must attach to that
        // account.
        PlatformServer.Account guest = server.accounts().get(0);

        sdk.threeGMBindAccount(activity, ThreeGMQuantity.BIND_ALL, recorder("bind"));
        Dialog dialog = latestDialog();
        assertSame(BindDialog.class, dialog.getClass());
        // A Facebook user signed in on the stand-in (profile first: no profile event before the click).
        Profile.setCurrentProfile(new Profile("fb-7", "Ann", null, "Lee", "Ann Lee", null));
        AccessToken.setCurrentAccessToken(new AccessToken("fb-token", Collections.singleton("email"),
                new Date(System.currentTimeMillis() + 3600_000), new Date()));
        // The click reads the token and profile set just above. The result arrives later, so the
        // test idles until a bind callback is recorded.
        view(dialog, "id_69").performClick();
        idleUntil(() -> call("bind ") != null);

        JSONObject bound = new JSONObject(call("bind onSuccess ").substring("bind onSuccess ".length()));
        assertEquals(guest.uid, bound.getString("userId"));
        assertEquals(guest.token, bound.getString("token"));
        assertEquals("fb-7", bound.getString("bindId"));
        // A Facebook bind reports bindType "2". The same value is stored on the server account and
        // in the saved uid.
        assertEquals("2", bound.getString("bindType"));
        JSONObject bdata = new JSONObject(server.lastRequest("bind/visiter").params.getString("bdata"));
        assertEquals("fb-token", bdata.getString("tokenString"));
        assertEquals("2", guest.btype);
        JSONObject saved = new JSONObject(UserAccount.getSavedUid());
        assertEquals("fb-7", saved.getString("bindId"));
        assertEquals("2", saved.getString("bindType"));
        // The bind dialog closes once the bind succeeds.
        assertFalse(dialog.isShowing());
        // The login flow leaves a bind's Facebook result alone.
        assertNull(server.lastRequest("self/loginreg"));
    }

    @Test
    public void notLoggedInFacebookCancelAndServerFailure() throws Exception {
        // With the SDK marked uninitialized, bind fails at once with 10005. Calling start then
        // initializes the SDK, which gives the not-login variant of the same code.
        ThreeGMSdkImpl.setInitialized(false);
        sdk.threeGMBindAccount(activity, ThreeGMQuantity.BIND_ALL, recorder("bind"));
        idleUntil(() -> call("bind ") != null);
        assertEquals("bind onFail 10005 sdk not initial.", call("bind "));
        calls.clear();
        start();
        sdk.threeGMBindAccount(activity, ThreeGMQuantity.BIND_ALL, recorder("bind"));
        idleUntil(() -> call("bind ") != null);
        assertEquals("bind onFail 10005 sdk not login.", call("bind "));

        loginAsGuest();
        // BIND_FB goes straight to Facebook; with no user signed in the stand-in reports cancel.
        calls.clear();
        sdk.threeGMBindAccount(activity, ThreeGMQuantity.BIND_FB, recorder("bind"));
        idleUntil(() -> call("bind ") != null);
        assertEquals("bind onFail 10006 facebook login fail, user cancel.", call("bind "));
        assertEquals(activity.getString(activity.getResources().getIdentifier("str_19", "string",
                activity.getPackageName())), message());
        // A cancelled Facebook sign-in sends no bind request to the server.
        assertNull(server.lastRequest("bind/visiter"));

        // BIND_GP goes straight to Google sign-in; its player is bound to another user already.
        PlatformServer.Account other = server.addAccount("other", "pw");
        // The server refuses the bind because another account is already bound to this Google id
        // with btype "1".
        other.btype = "1";
        other.bid = "gp-1";
        GoogleSignIn.setTestAccount(new GoogleSignInAccount("gp-1", "ann@example.com", "Ann", "Lee"));
        calls.clear();
        sdk.threeGMBindAccount(activity, ThreeGMQuantity.BIND_GP, recorder("bind"));
        // Google sign-in starts as an activity for result. Its request code is handed back through
        // threeGMOnActivityResult with RESULT_OK, as the system would do after sign-in.
        ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        sdk.threeGMOnActivityResult(activity, signIn.requestCode, Activity.RESULT_OK, signIn.intent);
        idleUntil(() -> call("bind ") != null);
        assertEquals("bind onFail 10001 this account is bound to another user", call("bind "));
        // The server's refusal text is shown as is, whereas the cancel case above showed a string
        // resource.
        assertEquals("this account is bound to another user", message());
        // A Google bind sends btype "1".
        assertEquals("1", server.lastRequest("bind/visiter").params.getString("btype"));
    }
}
