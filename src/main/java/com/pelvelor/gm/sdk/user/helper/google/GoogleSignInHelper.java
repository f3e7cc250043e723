/*
 * Runs Google sign-in through a single holder-created instance and reports results as GoogleEvent
 * posts or BaseGameUtils dialogs. init must build the client, asking for an ID token for the
 * server client id and for email, before signIn can start the sign-in intent. The host activity
 * forwards its results to onActivityResult. A successful result leads to reading the last
 * signed-in account, posting its profile, and marking the helper as signed in.
 */
package com.pelvelor.gm.sdk.user.helper.google;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import com.pelvelor.gm.event.EventBus;

public class GoogleSignInHelper {
    private static final String ACCOUNT_TYPE = "com.google";

    /**
     * The nested holder class is initialized on first access, so the instance is created lazily,
     * and JVM class initialization makes creation happen once.
     */
    public static GoogleSignInHelper getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        private static final GoogleSignInHelper INSTANCE = new GoogleSignInHelper();
    }

    private Handler handler;
    /**
     * Set by signIn and null before the first sign-in. It is used by the sign-out listener, by the
     * last-account lookup and by the error dialogs.
     */
    private Activity activity;
    private GoogleSignInClient client;
    /**
     * Set only after a profile is posted. signOut contacts the client only when this is true.
     */
    private boolean signedIn = false;

    private GoogleSignInHelper() {
        handler = new Handler(Looper.getMainLooper());
    }

    public void init(Context mContext, String serverClientId) {

        GoogleSignInOptions signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(serverClientId)
                .requestEmail()
                .build();

        client = GoogleSignIn.getClient(mContext,signInOptions);
    }

    /**
     * Without a prior init the client is null and only the generic error dialog appears.
     */
    public void signIn(Activity context) {
        activity = context;

        // Ends the previous session before starting a new one. It does not wait for the sign-out
        // task before the intent is launched.
        signOut();

        if (null != client) {
            Intent intent = client.getSignInIntent();
            activity.startActivityForResult(intent, BaseGameUtils.RC_SIGN_IN);
        } else {
            BaseGameUtils.showSignInError(activity);
        }
    }

    public void signOut() {
        // Equivalent to client != null && signedIn.
        if (!(null == client || !signedIn)) {
            // The listener is tied to the activity's lifecycle. Its empty body means the sign-out
            // result is ignored.
            client.signOut().addOnCompleteListener(activity, new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {

                }
            });
        }
    }

    public void onActivityResult(Activity activity,int requestCode, int resultCode, Intent data) {
        // Results with other request codes are ignored, so this can be called for every activity
        // result.
        if (requestCode == BaseGameUtils.RC_SIGN_IN) {
            if (resultCode == Activity.RESULT_OK) {
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                handleSignInResult(task);
            } else {
                BaseGameUtils.showSignInFailure(activity, requestCode, resultCode);
            }
        }
    }

    /**
     * A failed task is an error. Otherwise the profile comes from the last signed-in account, and
     * signedIn becomes true only when a profile was found.
     */
    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        if (null != completedTask) {
            GoogleProfile profile = buildProfile();
            if (null == profile || !completedTask.isSuccessful()) {
                EventBus.getInstance().post(new GoogleEvent(GoogleEvent.ACTION_ERROR, "get google profile return null."));
            } else {
                signedIn = true;
                // Builds a second profile from a fresh account lookup instead of reusing the one
                // checked above.
                EventBus.getInstance().post(new GoogleEvent(GoogleEvent.ACTION_PROFILE, buildProfile()));
            }
        } else {
            BaseGameUtils.showSignInError(activity);
        }

    }

    /**
     * Returns null when no account is signed in. Otherwise it copies each account field only when
     * that field is non-null, so missing fields stay null in the profile.
     */
    private GoogleProfile buildProfile() {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(activity);

        if (null != account) {
            GoogleProfile.GoogleProfileBuilder builder = new GoogleProfile.GoogleProfileBuilder();

            if (null != account.getId()) {
                builder.setPlayerId(account.getId());
            }
            if (null != account.getDisplayName()) {
                builder.setDisplayName(account.getDisplayName());
            }
            if (null != account.getFamilyName()) {
                builder.setGoogleName(account.getFamilyName());
            }
            if (null != account.getEmail()) {
                builder.setEmail(account.getEmail());
            }
            return builder.build();
        }
        return null;
    }
}
