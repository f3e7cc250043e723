// Stand-in for the Facebook Android SDK (sign-in service): com.facebook.login.LoginManager.
// There is no login screen: logInWithReadPermissions answers the registered callback at once,
// onSuccess when a caller (a test, the example)
// has set a current AccessToken and Profile, otherwise onCancel (no user signed in).
// logOut clears the current AccessToken and Profile, as the real one does.
package com.facebook.login;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.Profile;

import java.util.Collection;

public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();

    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        if (callback == null) {
            return;
        }
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken != null && Profile.getCurrentProfile() != null) {
            callback.onSuccess(new LoginResult());
        } else {
            callback.onCancel();
        }
    }
}
