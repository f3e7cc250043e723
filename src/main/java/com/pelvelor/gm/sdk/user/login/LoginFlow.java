/*
 * Chooses and runs a sign-in path for a host activity, then records and announces the signed-in
 * account. startLogin or beginAccountSwitch must run first, because they store the activity that
 * the dialogs and the Google and Facebook helpers are given. From there, startLogin either shows
 * LoginDialog or replays the last login that SessionStore holds. Each server call goes through
 * requestLogin or fetchUserInfo, and their callbacks end in onLoginSuccess or onLoginError. Google
 * and Facebook answers reach onGoogleResult and onFacebookResult, which pack the profile into bind
 * JSON for requestLogin. The static switchingAccount flag is shared by all instances and decides
 * whether results go out as LoginResult or SwitchResult.
 */
package com.pelvelor.gm.sdk.user.login;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.pelvelor.gm.ThreeGMQuantity;
import com.pelvelor.gm.event.EventBus;
import com.pelvelor.gm.net.params.LoginRegParams;
import com.pelvelor.gm.net.params.UserInfoParams;
import com.pelvelor.gm.sdk.SessionStore;
import com.pelvelor.gm.sdk.dialog.ConfirmDialog;
import com.pelvelor.gm.sdk.dialog.PermissionDialog;
import com.pelvelor.gm.sdk.submit.SubmitManager;
import com.pelvelor.gm.sdk.user.UserAccount;
import com.pelvelor.gm.sdk.user.UserManager;
import com.pelvelor.gm.sdk.user.UserStore;
import com.pelvelor.gm.sdk.user.helper.fb.FacebookHelper;
import com.pelvelor.gm.sdk.user.helper.fb.FbEvent;
import com.pelvelor.gm.sdk.user.helper.google.GoogleEvent;
import com.pelvelor.gm.sdk.user.helper.google.GoogleSignInHelper;
import com.pelvelor.gm.x.HttpClient;
import com.pelvelor.gm.x.utils.ResNames;
import com.pelvelor.gm.x.utils.base.ResourceUtils;

import anim.DialogAnimation;
import http.HttpCallback;
import error.FailureException;
import api.ApiResponse;
import result.LoginResult;
import result.SwitchResult;
import style.DialogStyle;
import app.annotation.MethodEvent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Drives sign-in for one activity: saved credentials, the last-login token, and Google or Facebook
 * sign-in. Every outcome is posted once, as LoginResult, or as SwitchResult while switchingAccount is
 * set.
 */
public class LoginFlow {
    /**
     * Only read when building the prompt text in showPrivacyPrompt.
     */
    private Context context;
    /**
     * Set by startLogin or beginAccountSwitch and cleared by reset; calls that use it before it is
     * set pass null to the dialogs and sign-in helpers.
     */
    private Activity activity;
    /**
     * The single dialog this instance tracks; showLoginDialog replaces it, while
     * dismissLoginDialog and reset clear it.
     */
    private LoginDialog loginDialog;
    // set while an account switch is running; results are then posted as switch results
    static boolean switchingAccount;

    public LoginFlow(Context context) {
        this.context = context;
    }

    /**
     * Reads the account that fetchUserInfo saved as full JSON, parsing it here as bind JSON. With
     * both a user name and a password it logs in as type "4", adding bid and btype as extra JSON
     * only when both bind fields are set. Without them it asks the server for an account instead.
     */
    private void tryStoredLogin() {
        UserAccount user = UserAccount.fromBindJson(UserAccount.getSavedUid());
        if (user != null && !TextUtils.isEmpty(user.getUserName()) && !TextUtils.isEmpty(user.getPassword())) {
            if (!TextUtils.isEmpty(user.getBindId()) && !TextUtils.isEmpty(user.getBindType())) {
                JSONObject  bindJson=new JSONObject();
                try {
                    bindJson.put("bid",user.getBindId());
                    bindJson.put("btype",user.getBindType());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                requestLogin("4",bindJson.toString(),user);
            } else {
                requestLogin("4", null,user);
            }
        }else {
            fetchUserInfo();
        }
    }

    private void resumeLogin() {
        tryStoredLogin();
    }

    /**
     * Any dialog still showing is dismissed first, so only one dialog is ever tracked. The
     * activity must already be set by startLogin or beginAccountSwitch.
     */
    private void showLoginDialog() {
        if (loginDialog != null) {
            if (loginDialog.isShowing()) {
                loginDialog.dismiss();
            }
        }
        loginDialog = null;
        loginDialog = new LoginDialog(activity, this);
        loginDialog.showAnimation(new DialogAnimation());
        loginDialog.style(new DialogStyle());
        loginDialog.setCancelable(true);
        loginDialog.show();
    }

    /**
     * Requests an account from the server. On success the account's full JSON is saved as the uid,
     * so a later tryStoredLogin finds its credentials, and login completes only from the confirm
     * callback of the credentials dialog. A FailureException maps to code 10001 with the server
     * message; any other throwable maps to 10002 with its text.
     */
    private void fetchUserInfo() {
        UserInfoParams params = new UserInfoParams();
        HttpClient.getInstance().request(params, new HttpCallback.RequestCallback<ApiResponse>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onProgress(HttpCallback.ProgressCallback progress) {

            }


            @Override
            public void onSuccess(ApiResponse response) {
                UserAccount user = UserAccount.fromJson(response.data);
                // An unparsable response gives code 10005 and nothing is saved.
                if (user != null) {
                    UserAccount.saveUid(user.toFullJson());
                    showConfirmThenLogin(response.data, user);
                } else {
                    onLoginError(10005, "user data parse error, user is null.");
                }

            }

            @Override
            public void onError(Throwable t, boolean isServerError) {
                if (t instanceof FailureException) {
                    onLoginError(10001, ((FailureException) t).getServerMsg());
                } else {
                    onLoginError(10002, t.toString());
                }
            }
        });
    }

    /**
     * Always shows the dialog rather than replaying the saved token, and raises switchingAccount
     * so the eventual result is posted as SwitchResult.
     */
    public void beginAccountSwitch(Activity activity) {
        this.activity=activity;
        switchingAccount = true;
        showLoginDialog();
    }

    void loginWithFacebook() {
        FacebookHelper.getInstance().login(activity);
    }

    void loginWithGoogle() {
        GoogleSignInHelper.getInstance().signIn(activity);
    }

    /**
     * Uses the stored credentials when present, otherwise a server-created account, via
     * tryStoredLogin.
     */
    void loginAsGuest() {
        resumeLogin();
    }

    /**
     * Clears switchingAccount so results are posted as LoginResult. While SessionStore reports ads
     * enabled, the dialog is always shown. Otherwise the last login written by onLoginSuccess is
     * replayed through loginWithToken, and the dialog appears only when none is saved.
     */
    public void startLogin(Activity activity) {
        this.activity=activity;
        switchingAccount=false;
        if(SessionStore.isAdEnabled()){
            showLoginDialog();
        }else {
            String tokenString=SessionStore.getLastLogin();
            if(!TextUtils.isEmpty(tokenString)){
                loginWithToken(tokenString);
            }else {
                showLoginDialog();
            }
        }
    }


    private void dismissLoginDialog() {
        if (loginDialog != null) {
            if (loginDialog.isShowing()) {
                loginDialog.dismiss();
            }
        }
        loginDialog = null;
    }

    private void showConfirmThenLogin(final String json, final UserAccount user) {
        // The dialog is shown the user name and password; success is recorded only from its
        // onConfirm callback.
        PermissionDialog.showDialog(activity, user.getUserName(), user.getPassword(), new PermissionDialog.PermissionCallback() {
            @Override
            public void onConfirm() {
                onLoginSuccess(json, user);
            }
        });
    }

    /**
     * Replays the bind JSON that onLoginSuccess saved. Bind type "1" restarts Google sign-in, "2"
     * restarts Facebook sign-in, "4" logs in again with the saved credentials, and "3" returns
     * with nothing further done. Any other type falls through to a credential login when both user
     * name and password exist, or else to the dialog. An unparsable string also shows the dialog.
     */
    private void loginWithToken(String json){
        UserAccount user=UserAccount.fromBindJson(json);
        if(user!=null){
            switch (user.getBindType()){
                case "1":{
                    loginWithGoogle();
                    return;
                }
                case "2":{
                    loginWithFacebook();
                    return;
                }
                case "3":
                    return;
                case "4":{
                    requestLogin("4", null,user);
                    return;
                }
            }
            if(!TextUtils.isEmpty(user.getUserName()) && !TextUtils.isEmpty(user.getPassword())){
                requestLogin("4", null,user);
            }else {
                showLoginDialog();
            }
        }else {
            showLoginDialog();
        }

    }

    /**
     * A null or empty bindExtra selects the constructor without extra bind data. On success, type
     * "2" accounts are saved to the Facebook user list and type "1" accounts to the Google list
     * before onLoginSuccess runs. Errors map to the same codes as in fetchUserInfo.
     */
    private void requestLogin(final String type, String bindExtra, final UserAccount user) {
        LoginRegParams params ;
        if(TextUtils.isEmpty(bindExtra)){
            params= new LoginRegParams(type, user);
        }else {
           params=new LoginRegParams(type,bindExtra,user);
        }
        HttpClient.getInstance().request(params, new HttpCallback.RequestCallback<ApiResponse>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onProgress(HttpCallback.ProgressCallback progress) {

            }

            @Override
            public void onSuccess(ApiResponse response) {
                UserAccount account=UserAccount.fromJson(response.data);
                if (account != null) {
                    if(type.equals("2")){
                        SessionStore.saveFbUserList(account.toBindJson());
                    }
                    if(type.equals("1")){
                        SessionStore.saveGpUserList(account.toBindJson());
                    }
                    onLoginSuccess(response.data, account);
                } else {
                    onLoginError(10005, "user data parse error, user is null.");
                }
            }

            @Override
            public void onError(Throwable t, boolean isServerError) {
                if (t instanceof FailureException) {
                    onLoginError(10001, ((FailureException) t).getServerMsg());
                } else {
                    onLoginError(10002, t.toString());
                }
            }
        });
    }


    /**
     * A response carrying an xfc field updates the ball menu JSON. A malformed response is only
     * logged, and the login still completes.
     */
    public void onLoginSuccess(String json, final UserAccount user) {
        try {
            JSONObject jsonObject =new JSONObject(json);
            if(jsonObject.has("xfc")){
                SessionStore.setBallMenuJson(jsonObject.getString("xfc"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The current user is replaced, and its bind JSON becomes the last login that startLogin
        // replays next time.
        SessionStore.clearCurrentUser();
        SessionStore.setCurrentUser(user);
        SessionStore.saveLastLogin(user.toBindJson());
        // user add
        UserStore.addUser(user);
        dismissLoginDialog();
        // User type "0" submits SUBMIT_TYPE_REG and "1" submits SUBMIT_TYPE_LOGIN; any other type
        // submits nothing.
        if ("0".equals(user.getUserType())) {
            SubmitManager.getInstance().submitThirdParty(ThreeGMQuantity.SUBMIT_TYPE_REG, "");
        } else if ("1".equals(user.getUserType())) {
            SubmitManager.getInstance().submitThirdParty(ThreeGMQuantity.SUBMIT_TYPE_LOGIN, "");
        }
        if(!switchingAccount) {
            EventBus.getInstance().post(LoginResult.success(user.toTokenJson()));
        } else {
            EventBus.getInstance().post(SwitchResult.success(user.toTokenJson()));
        }

        // Both flags are reset after posting, so the next startLogin can take the saved-token path
        // instead of forcing the dialog.
        switchingAccount = false;
        SessionStore.setAdEnabled(false);
    }

    /**
     * Joins two string resources, each with its own foreground color span over its full length,
     * into one message. Confirming posts a success result on the channel chosen by
     * switchingAccount, without changing session state or clearing the flag.
     */
    private void showPrivacyPrompt(final UserAccount user) {
        String tip1 = context.getString(ResourceUtils.getStringId(ResNames.getInstance().stringName("str_23"), context));
        String tip2 = context.getString(ResourceUtils.getStringId(ResNames.getInstance().stringName("str_24"), context));
        SpannableStringBuilder builder = new SpannableStringBuilder();
        SpannableString grayString = new SpannableString(tip1);
        grayString.setSpan(new ForegroundColorSpan(Color.parseColor("#9B9B9B")), 0, tip1.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        SpannableString orangeString = new SpannableString(tip2);
        orangeString.setSpan(new ForegroundColorSpan(Color.parseColor("#FB4F4F")), 0, tip2.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        builder.append(grayString).append(orangeString);

        ConfirmDialog.showSpannable(activity, builder, new ConfirmDialog.ConfirmCallback() {
            @Override
            public void onConfirm() {
                if(!switchingAccount) {
                    EventBus.getInstance().post(LoginResult.success(user.toTokenJson()));
                } else {
                    EventBus.getInstance().post(SwitchResult.success(user.toTokenJson()));
                }
            }
        });
    }

    /**
     * Posts the failure on the channel chosen by switchingAccount, then clears it so the next run starts
     * as a normal login.
     */
    private void onLoginError(int code, String msg) {
        if (!switchingAccount) {
            EventBus.getInstance().post(LoginResult.failure(code, msg));
        } else {
            EventBus.getInstance().post(SwitchResult.failure(code, msg));
        }
        switchingAccount = false;
        dismissLoginDialog();
    }


    /**
     * Events are ignored while UserManager.isBinding is set. Cancel gives code 10006 and error
     * gives 10005. A profile is packed into bind JSON (token, app id, user id, refresh and
     * expiration dates, email) and sent as a type "2" login with no local account. Any other
     * action type does nothing.
     */
    @MethodEvent
    public void onFacebookResult(FbEvent event) {
        if(UserManager.isBinding){
            return;
        }
        switch (event.getActionType()) {
            case FbEvent.ACTION_CANCEL:
                onLoginError(10006, "facebook login fail, user cancel.");
                return;
            case FbEvent.ACTION_ERROR: {
                onLoginError(10005, "facebook login error, detail --> " + event.getMsg());
                return;
            }
            case FbEvent.ACTION_PROFILE: {
                try {
                    JSONObject bindJson = new JSONObject();
                    bindJson.put("tokenString", event.getProfile().getAccessToken());
                    bindJson.put("appid", FacebookHelper.getInstance().getAppId());
                    bindJson.put("userID", event.getProfile().getUserId());
                    bindJson.put("refreshDate", event.getProfile().getRefreshDate());
                    bindJson.put("expirationDate", event.getProfile().getExpiresDate());
                    bindJson.put("fbEmail", event.getProfile().getEmail());
                    requestLogin("2", bindJson.toString(), null);
                } catch (JSONException e) {
                    e.printStackTrace();
                    onLoginError(10005, "package facebook bind data error, exception --> " + e.toString());
                }
            }
        }

    }

    /**
     * Follows the same pattern as onFacebookResult but with type "1". There is no cancel case, so
     * only error and profile events produce a result.
     */
    @MethodEvent
    public void onGoogleResult(GoogleEvent event) {
        if(UserManager.isBinding){
            return;
        }
        switch (event.getActionType()) {
            case GoogleEvent.ACTION_ERROR: {
                onLoginError(10005, "google login error, detail --> " + event.getMsg());
                return;
            }
            case GoogleEvent.ACTION_PROFILE: {

                try {
                    JSONObject bindJson = new JSONObject();
                    bindJson.put("playerID", event.getProfile().getPlayerId());
                    bindJson.put("displayName", event.getProfile().getDisplayName());
                    bindJson.put("googleName", event.getProfile().getGoogleName());
                    bindJson.put("googleEmail", event.getProfile().getEmail());
                    requestLogin("1", bindJson.toString(), null);
                } catch (JSONException e) {
                    e.printStackTrace();
                    onLoginError(10005, "package google bind data error, exception --> " + e.toString());
                }
            }
        }
    }

    /**
     * Drops the activity reference; the static switchingAccount flag is left as it is.
     */
    public void reset() {
        if (loginDialog != null) {
            if (loginDialog.isShowing()) {
                loginDialog.dismiss();
            }
        }
        loginDialog = null;
        activity=null;
    }
}
