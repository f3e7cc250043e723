/*
 * Wraps the Facebook SDK login flow in a lazily created singleton and reports login outcomes as
 * FbEvent objects posted to EventBus instead of returning them. init must run first: it sets up
 * the SDK once and registers a login callback on a fresh CallbackManager, and the callback's
 * success path builds an FbProfile from the current Profile and AccessToken. login either reports
 * a still-valid cached session at once or starts a read-permission login. The host activity must
 * forward its results through onActivityResult so the CallbackManager can deliver them.
 * revokePermissions deletes the granted permissions with a Graph API call and then posts a logout
 * event.
 */
package com.pelvelor.gm.sdk.user.helper.fb;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import com.pelvelor.gm.event.EventBus;

import java.util.Arrays;

import org.json.JSONException;

public class FacebookHelper {
    /**
     * Requested by login; converted to a list for logInWithReadPermissions.
     */
    private static final String[] READ_PERMISSIONS = {"public_profile", "user_friends", "email"};

    private static final String PERMISSIONS_PATH = "me/permissions";
    private static final String SUCCESS_KEY = "success";

    /**
     * Shared instance, assigned only inside createInstance while holding the class lock.
     */
    private static FacebookHelper instance;

    /**
     * Created in the constructor and replaced on each init call. onActivityResult forwards to
     * whatever this field holds, so it must be the same manager that init registered with
     * LoginManager.
     */
    private CallbackManager callbackManager;
    /**
     * Created on the first login call made after SDK initialization. stopProfileTracking stops it
     * but keeps the reference, so later logins reuse the stopped tracker instead of making a new
     * one.
     */
    private ProfileTracker profileTracker;

    private FacebookHelper() {
        callbackManager = CallbackManager.Factory.create();
    }

    /**
     * Posts only when both a Profile and an AccessToken are present; otherwise nothing is posted
     * and listeners hear nothing. The dates come from Date.toString. Email is never set here, so
     * it stays null in the profile.
     */
    private void postProfile() {
        Profile profile = Profile.getCurrentProfile();
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (null != profile && null != accessToken) {
            FbProfile fbProfile = new FbProfile.FbProfileBuilder().setAccessToken(accessToken.getToken())
                    .setUserId(profile.getId()).setFirstName(profile.getFirstName()).setLastName(profile.getLastName())
                    .setMiddleName(profile.getMiddleName()).setName(profile.getName()).setLinkUri(profile.getLinkUri())
                    .setRefreshDate(accessToken.getLastRefresh().toString()).setExpiresDate(accessToken.getExpires().toString())
                    .build();

            EventBus.getInstance().post(new FbEvent(FbEvent.ACTION_PROFILE,fbProfile));
        }
    }

    /**
     * The unlocked check is the fast path. On null it defers to createInstance, which checks again
     * under the lock, so two threads racing here receive the same object.
     */
    public static FacebookHelper getInstance() {
        if (null == instance) {
            return createInstance();
        }
        return instance;
    }

    /**
     * Counts as logged in only when a token exists and has at least one granted permission. login
     * instead tests whether the token has expired.
     */
    private boolean isLoggedIn() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        return accessToken != null && !accessToken.getPermissions().isEmpty();
    }

    public void revokePermissions() {
        // Without an initialized SDK or a session there is nothing to revoke, so the else branch
        // reports logout directly.
        if (FacebookSdk.isInitialized() && isLoggedIn()) {
            GraphRequest.Callback callback = new GraphRequest.Callback() {
                @Override
                public void onCompleted(GraphResponse response) {
                    try {
                        if (null != response.getError()) {
                            EventBus.getInstance().post(new FbEvent(FbEvent.ACTION_GRAPH_ERROR, response.getError().toString()));
                        } else {
                            // A false success value posts nothing. A missing key makes getBoolean
                            // throw, and the catch below reports that as a graph error.
                            if (response.getJSONObject().getBoolean(SUCCESS_KEY)) {
                                EventBus.getInstance().post(new FbEvent(FbEvent.ACTION_LOGOUT));
                            }
                        }
                    } catch (JSONException e) {
                        EventBus.getInstance().post(new FbEvent(FbEvent.ACTION_GRAPH_ERROR, e.toString()));
                    }
                }
            };
            // Issues a DELETE on me/permissions with the current token and no parameters.
            // executeAsync returns at once, and the callback above runs later.
            GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(),
                    PERMISSIONS_PATH,
                    new Bundle(),
                    HttpMethod.DELETE,
                    callback);
            request.executeAsync();
        } else {
            EventBus.getInstance().post(new FbEvent(FbEvent.ACTION_LOGOUT));
        }
    }

    /**
     * Returns an empty string while the SDK is not initialized.
     */
    public String getAppId() {
        if (FacebookSdk.isInitialized()) {
            return FacebookSdk.getApplicationId();
        }
        return "";
    }

    public void stopProfileTracking() {
        if (null != profileTracker) {
            profileTracker.stopTracking();
        }
    }

    private static FacebookHelper createInstance() {
        synchronized (FacebookHelper.class) {
            if (instance == null) {
                instance = new FacebookHelper();
            }
        }
        return instance;
    }

    /**
     * SDK setup happens only on the first call; later calls keep the earlier appId and client
     * token. Every call still replaces callbackManager and registers a new login callback with
     * LoginManager.
     */
    public void init(Context context, String appId, String clientToken) {
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.setApplicationId(appId);
            FacebookSdk.setClientToken(clientToken);
            FacebookSdk.sdkInitialize(context);
            FacebookSdk.setIsDebugEnabled(true);
            FacebookSdk.setAutoLogAppEventsEnabled(true);
            FacebookSdk.setAdvertiserIDCollectionEnabled(true);
        }

        EventBus.getInstance().unregister(instance);
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                postProfile();
            }

            @Override
            public void onCancel() {
                EventBus.getInstance().post(new FbEvent(FbEvent.ACTION_CANCEL));
            }

            @Override
            public void onError(FacebookException error) {
                EventBus.getInstance().post(new FbEvent(FbEvent.ACTION_ERROR,error.toString()));
            }
        });
    }

    /**
     * Posts an error event if init has not initialized the SDK. A token that exists and has not
     * expired leads straight to postProfile with no login screen. Otherwise any existing session
     * is logged out and a fresh login with READ_PERMISSIONS is started.
     */
    public void login(Activity context) {
        if (FacebookSdk.isInitialized()) {
            if (null == profileTracker) {
                profileTracker = new ProfileTracker() {
                    @Override
                    protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
                        postProfile();
                    }
                };
            }

            AccessToken accessToken = AccessToken.getCurrentAccessToken();
            boolean isLoggedIn = accessToken != null && !accessToken.isExpired();

            if (isLoggedIn) {
                postProfile();
            } else {
                if (null != callbackManager) {
                    // Clears the expired session before the new login begins.
                    LoginManager.getInstance().logOut();
                    LoginManager.getInstance().logInWithReadPermissions(context, Arrays.asList(READ_PERMISSIONS));

                } else {
                    EventBus.getInstance().post(new FbEvent(FbEvent.ACTION_ERROR, "Facebook CallbackManager is null"));
                }
            }
        } else {
            EventBus.getInstance().post(new FbEvent(FbEvent.ACTION_ERROR, "Facebook sdk is not initial"));
        }
    }

    /**
     * Call this from the host activity's onActivityResult so LoginManager results reach the
     * callback registered in init. Nothing happens if no manager exists.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (null != callbackManager) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }
}
