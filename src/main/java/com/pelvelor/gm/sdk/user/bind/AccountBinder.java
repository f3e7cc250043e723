/*
 * Links the signed-in session to a Facebook or Google identity. bind records the activity and
 * either shows BindDialog so the user can pick a provider, or starts that provider's sign-in
 * directly. The outcome arrives later through onFacebookResult or onGoogleResult, which ignore
 * events unless UserManager.isBinding is set. A successful profile is packed into JSON and sent by
 * requestBind, and the server's account then replaces the current session user in applyUserBind.
 * Results reach the caller as BindResult events on EventBus, and both success and failure close
 * the dialog.
 */
package com.pelvelor.gm.sdk.user.bind;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;

import com.pelvelor.gm.ThreeGMQuantity;
import com.pelvelor.gm.event.EventBus;
import com.pelvelor.gm.net.params.BindVisitorParams;
import com.pelvelor.gm.sdk.SessionStore;
import com.pelvelor.gm.sdk.dialog.ConfirmDialog;
import com.pelvelor.gm.sdk.user.UserAccount;
import com.pelvelor.gm.sdk.user.UserManager;
import com.pelvelor.gm.sdk.user.helper.fb.FacebookHelper;
import com.pelvelor.gm.sdk.user.helper.fb.FbEvent;
import com.pelvelor.gm.sdk.user.helper.google.GoogleEvent;
import com.pelvelor.gm.sdk.user.helper.google.GoogleSignInHelper;
import com.pelvelor.gm.x.HttpClient;
import com.pelvelor.gm.x.utils.ResNames;
import com.pelvelor.gm.x.utils.base.ResourceUtils;

import anim.DialogAnimation;
import app.annotation.MethodEvent;
import api.ApiResponse;
import error.FailureException;
import http.HttpCallback;
import result.BindResult;
import style.DialogStyle;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountBinder {

    /**
     * Static and shared with BindDialog, which sets it on button taps. showBindError calls equals
     * on it, so it must be set before any error is reported.
     */
    static String selectedBindType;
    private Context context;
    /**
     * Set only by bind. Provider sign-in and error messages use it, so bind must run before any
     * result event arrives.
     */
    private Activity activity;
    private BindDialog dialog;

    public AccountBinder(Context context) {
        this.context = context;
    }

    /**
     * The outcome comes back asynchronously as an FbEvent handled by onFacebookResult.
     */
    void startFacebookBind() {
        FacebookHelper.getInstance().login(activity);
    }

    void startGoogleBind() {
        GoogleSignInHelper.getInstance().signIn(activity);
    }

    private void dismissDialog() {
        Dialog current = dialog;
        if (current != null && current.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }

    /**
     * type must not be null. BIND_ALL shows the dialog without setting selectedBindType, which the
     * dialog sets when a button is tapped. BIND_TW and any unrecognised type start nothing.
     */
    public void bind(Activity activity, String type) {
        this.activity = activity;
        if (type.equals(ThreeGMQuantity.BIND_ALL)) {
            showBindDialog(activity);
        } else if (type.equals(ThreeGMQuantity.BIND_FB)) {
            selectedBindType = ThreeGMQuantity.BIND_FB;
            startFacebookBind();
        } else if (type.equals(ThreeGMQuantity.BIND_GP)) {
            selectedBindType = ThreeGMQuantity.BIND_GP;
            startGoogleBind();
        } else if (type.equals(ThreeGMQuantity.BIND_TW)) {
            // Twitter binding does nothing here
        }
    }

    /**
     * A dialog that is still showing is dismissed first, so this binder holds at most one dialog
     * at a time.
     */
    private void showBindDialog(Activity activity) {
        Dialog current = dialog;
        if (current != null && current.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
        dialog = new BindDialog(activity, this);
        dialog.showAnimation(new DialogAnimation()).style(new DialogStyle()).setAutoDismiss(true).show();
    }
    
    /**
     * type is "2" for Facebook and "1" for Google, as passed by the two result handlers. Without a
     * current session user it fails with 10005 before any request is made.
     */
    private void requestBind(String type, String bindData) {
        if (SessionStore.getCurrentUser() == null) {
            showBindError(10005, "SDK not login.");
            return;
        }
        BindVisitorParams params = new BindVisitorParams(type, bindData, SessionStore.getCurrentUser());
        HttpClient.getInstance().request(params, new HttpCallback.RequestCallback<ApiResponse>() {

            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(ApiResponse response) {
                // A response body that does not parse into an account is reported as 10005.
                UserAccount account = UserAccount.fromJson(response.data);
                if (account != null) {
                    applyUserBind(account);
                } else {
                    showBindError(10005, "user data parse error, user is null.");
                }
            }

            @Override
            public void onError(Throwable t, boolean isHttpError) {
                // A FailureException posts 10001 and shows the server's own message instead of the
                // provider-specific text. Any other throwable is reported as 10002 through
                // showBindError.
                if (t instanceof FailureException) {
                    EventBus.getInstance().post(BindResult.failure(10001, ((FailureException) t).getServerMsg()));
                    ConfirmDialog.showMessage(activity, ((FailureException) t).getServerMsg());
                    dismissDialog();
                } else {
                    showBindError(10002, t.toString());
                }
            }

            @Override
            public void onProgress(HttpCallback.ProgressCallback progressCallback) {

            }
        });
    }

    @MethodEvent
    public void onFacebookResult(final FbEvent event) {
        // Sign-in results that do not belong to a binding flow are ignored.
        if (!UserManager.isBinding) {
            return;
        }
        switch (event.getActionType()) {
            case FbEvent.ACTION_PROFILE:
                // login succeeded
                try {
                    JSONObject data = new JSONObject();
                    data.put("tokenString", event.getProfile().getAccessToken());
                    data.put("appid", FacebookHelper.getInstance().getAppId());
                    data.put("userID", event.getProfile().getUserId());
                    data.put("refreshDate", event.getProfile().getRefreshDate());
                    data.put("fbEmail", event.getProfile().getEmail());
                    //execute bind
                    requestBind("2", data.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                    showBindError(10005, "package facebook bind data error, exception --> " + e.toString());
                }
                break;
            case FbEvent.ACTION_CANCEL:
                // login cancelled by the user
                showBindError(10006, "facebook login fail, user cancel.");
                break;
            case FbEvent.ACTION_ERROR:
                // login failed
                showBindError(10005, "facebook login error, detail --> " + event.getMsg());
                break;
        }
    }

    @MethodEvent
    public void onGoogleResult(final GoogleEvent event) {
        if (!UserManager.isBinding) {
            return;
        }
        // There is no cancel case for Google; any other action type is dropped without a result
        // event.
        switch (event.getActionType()) {
            case GoogleEvent.ACTION_PROFILE:
                // sign-in succeeded
                try {
                    JSONObject data = new JSONObject();
                    data.put("playerID", event.getProfile().getPlayerId());
                    data.put("displayName", event.getProfile().getDisplayName());
                    data.put("googleName", event.getProfile().getGoogleName());
                    data.put("googleEmail", event.getProfile().getEmail());
                    //执行绑定操作
                    requestBind("1", data.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                    showBindError(10005, "package google bind data error, exception --> " + e.toString());
                }

                break;
            case GoogleEvent.ACTION_ERROR:
                // sign-in failed
                showBindError(10005, "google login error, detail --> " + event.getMsg());
                break;
        }
    }

    /**
     * The saved uid record gets the new bind id and type only when it belongs to the same user id
     * the server returned. The current user is cleared before the bound account is set, then a
     * success event carrying its token JSON is posted and the dialog is closed.
     */
    private void applyUserBind(UserAccount bindAccount) {
        UserAccount user = UserAccount.fromBindJson(UserAccount.getSavedUid());
        if (user != null && !TextUtils.isEmpty(user.getUserId()) && user.getUserId().equals(bindAccount.getUserId())) {
            user.setBindId(bindAccount.getBindId());
            user.setBindType(bindAccount.getBindType());
            UserAccount.saveUid(user.toFullJson());
        }
        SessionStore.clearCurrentUser();
        SessionStore.setCurrentUser(bindAccount);
        EventBus.getInstance().post(BindResult.success(bindAccount.toTokenJson()));

        dismissDialog();
    }

    /**
     * Posts the failure event first, then shows a provider-specific string resource chosen by
     * selectedBindType, with a fallback for any other value. Needs a non-null activity and
     * selectedBindType.
     */
    private void showBindError(int code, String msg) {
        EventBus.getInstance().post(BindResult.failure(code, msg));
        if (selectedBindType.equals(ThreeGMQuantity.BIND_FB)) {
            ConfirmDialog.showMessage(activity, activity.getString(ResourceUtils.getStringId(ResNames.getInstance().stringName("str_19"), activity)));
        } else if (selectedBindType.equals(ThreeGMQuantity.BIND_GP)) {
            ConfirmDialog.showMessage(activity, activity.getString(ResourceUtils.getStringId(ResNames.getInstance().stringName("str_20"), activity)));
        } else if (selectedBindType.equals(ThreeGMQuantity.BIND_TW)) {
            ConfirmDialog.showMessage(activity, activity.getString(ResourceUtils.getStringId(ResNames.getInstance().stringName("str_21"), activity)));
        } else {
            ConfirmDialog.showMessage(activity, activity.getString(ResourceUtils.getStringId(ResNames.getInstance().stringName("str_22"), activity)));
        }
        dismissDialog();
    }

    /**
     * Public entry for callers outside the class; same steps as dismissDialog.
     */
    public void dismissBindDialog() {
        Dialog current = dialog;
        if (current != null && current.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }
}
