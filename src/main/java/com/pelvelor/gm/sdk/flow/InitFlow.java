/*
 * Runs SDK start-up: start() shows a splash dialog on the first run when the flow switch is on,
 * then sends an init request and retries plain network errors after a delay. When the response
 * arrives and the splash is visible, the splash is held for a minimum time and its dismiss
 * listener parses the stored response; otherwise parsing happens at once. Parsing sets login
 * switches and other values in SessionStore, sets up the Facebook and Google helpers, may show a
 * guide dialog and an update dialog, and finally dismisses the splash and calls the listener.
 * Failures go to EventBus as InitResult failures, and the static flags firstRun and initStarted
 * are shared by every instance.
 */
package com.pelvelor.gm.sdk.flow;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.pelvelor.gm.ThreeGMApplication;
import com.pelvelor.gm.event.EventBus;
import com.pelvelor.gm.net.params.InitRequest;
import com.pelvelor.gm.sdk.SessionStore;
import com.pelvelor.gm.sdk.dialog.ConfirmDialog;
import com.pelvelor.gm.sdk.dialog.DialogHelper;
import com.pelvelor.gm.sdk.dialog.SplashDialog;
import com.pelvelor.gm.sdk.dialog.UpdateDialog;
import com.pelvelor.gm.sdk.user.helper.fb.FacebookHelper;
import com.pelvelor.gm.sdk.user.helper.google.GoogleSignInHelper;
import com.pelvelor.gm.sdk.view.common.Dialogs;
import com.pelvelor.gm.x.HttpClient;
import com.pelvelor.gm.x.utils.ResNames;
import com.pelvelor.gm.x.utils.base.ResourceUtils;

import api.ApiResponse;
import error.FailureException;
import http.HttpCallback;
import result.InitResult;

import org.json.JSONException;
import org.json.JSONObject;

public class InitFlow {

    /**
     * Non-FailureException errors are retried up to this many times, so a third such error ends
     * init with failure 10002.
     */
    private static final int MAX_RETRIES = 2;
    private static final int MIN_DIALOG_SHOW_MS = 1500;

    public interface OnInitFinishedListener {
        void onInitFinished(String msg);
    }

    /**
     * Activity and listener are overwritten by every start() call, even one that returns early
     * because init already started, so later callbacks use the newest pair.
     */
    private Activity activity;
    private OnInitFinishedListener listener;
    /**
     * Set before the splash is dismissed so the splash's dismiss listener can find it; null means
     * no response has arrived yet.
     */
    private ApiResponse initResult;
    /**
     * Counts non-FailureException errors for this instance and also sets the retry delay in
     * seconds.
     */
    private int retryCount = 0;

    private SplashDialog dialog;
    /**
     * Static time of the last showDialog() call, compared against MIN_DIALOG_SHOW_MS in
     * onInitResponse.
     */
    private static long dialogShownTime;
    /**
     * Bound to the main looper so delayed retries and delayed dismissals run on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Static, so the splash is shown at most on the first start() of the process.
     */
    private static boolean firstRun = true;
    /**
     * Static guard that makes start() a no-op once init began, until setInitStarted(false) is
     * called.
     */
    private static boolean initStarted = false;


    /**
     * Builds a fresh InitRequest on each call; it is also the target of delayed retries, so
     * retries resend the same kind of request.
     */
    private void requestInit() {
        InitRequest request = new InitRequest();

        HttpClient.getInstance().request(request, new HttpCallback.RequestCallback<ApiResponse>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(ApiResponse result) {
                onInitResponse(result);
            }

            @Override
            public void onError(Throwable error, boolean isOnCallback) {
                handleInitError(error);
            }

            @Override
            public void onProgress(HttpCallback.ProgressCallback progress) {

            }

        });
    }

    // 检查是否启用流程
    private boolean isFlowEnabled() {
        if (!ThreeGMApplication.getPlatformConfig().getFlowSwitch().equals("1")) {
            return false;
        }
        return true;
    }

    /**
     * Can be called repeatedly; clearing the field makes a later showDialog() build a new splash,
     * and finishInit's call is a no-op if the splash is already gone.
     */
    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }

    public static synchronized void setInitStarted(boolean started) {
        initStarted = started;
    }


    public void start(Activity activity, OnInitFinishedListener listener) {
        this.activity = activity;
        this.listener = listener;

        // The check and the set below are not atomic with setInitStarted, which is the only
        // synchronized access.
        if (initStarted) return;
        initStarted = true;

        // Even on the first run the splash appears only if isFlowEnabled() is true.
        if (firstRun) {
            showDialog();
        }
        firstRun = false;

        requestInit();
    }

    private void onInitResponse(ApiResponse response) {
        initResult = response;

        // No visible splash (flow off, not the first run, or show failed) means nothing will
        // dismiss it later, so the data is handled right away.
        if (!isFlowEnabled() || dialog == null || !dialog.isShowing()) {
            handleInitData(initResult);
            return;
        }

        // keep the splash dialog visible for a minimum time; its dismiss listener continues the flow
        long spent = System.currentTimeMillis() - dialogShownTime;
        // Example: a response after 400 ms posts the dismissal 1100 ms later; a response after
        // 2000 ms dismisses at once.
        if (spent > MIN_DIALOG_SHOW_MS) {
            dismissDialog();
        } else {
            handler.postDelayed(() -> dismissDialog(), MIN_DIALOG_SHOW_MS - spent);
        }
    }


    private void showDialog() {
        if (!isFlowEnabled()) return;
        if (dialog == null) {
            // The listener only acts if a response is already stored, so a splash dismissed before
            // the response arrives does not continue the flow.
            dialog = new SplashDialog(activity, new SplashDialog.DismissListener() {
                @Override
                public void onDismissed() {
                    if (initResult != null) {
                        handleInitData(initResult);
                    }
                }
            });
        }
        try {
            if (!dialog.isShowing()) {
                dialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Recorded even when show() threw, since the exception above is only printed.
        dialogShownTime = System.currentTimeMillis();
    }


    private void handleInitError(Throwable error) {
        // A FailureException carries a server message and is not retried; it ends init with code
        // 10001.
        if (error instanceof FailureException) {
            FailureException failure = (FailureException) error;
            EventBus.getInstance().post(InitResult.failure(10001, failure.getServerMsg()));
            return;
        }

        // Example: first error gives retryCount 1 and a retry after 1000 ms, second gives 2 and
        // 2000 ms, third gives 3, which exceeds MAX_RETRIES.
        retryCount++;
        if (retryCount <= MAX_RETRIES) {
            handler.postDelayed(this::requestInit, retryCount * 1000);
        } else {
            EventBus.getInstance().post(InitResult.failure(10002, error.getMessage()));
        }
    }

    private void handleInitData(ApiResponse response) {
        try {
            // Empty data or the literal "[]" means nothing to apply, so init finishes with the
            // plain success text; a parse error posts 10004 and the listener is not called.
            if (!TextUtils.isEmpty(response.data) && !response.data.equals("[]")) {
                JSONObject obj = new JSONObject(response.data);
                applyInitData(obj);
            } else {
                finishInit("init success.");
            }
        } catch (Exception e) {
            e.printStackTrace();
            EventBus.getInstance().post(InitResult.failure(10004, "MInit parser data error."));
        }
    }



    private void applyInitData(JSONObject object) {
        Log.e("TAG", "dealDuid");
        try {
            // This default id is used only when "fbid" is absent, and only reaches FacebookHelper
            // when "ftoken" is present.
            String fbId = "11111111111111";
            if (object.has("fbid"))
                fbId = object.getString("fbid");

            // getInt throws if the value is not numeric; the catch below then posts 10004 and init
            // never finishes.
            if (object.has("is_fb_login")) {
                int fbLogin = object.getInt("is_fb_login");
                SessionStore.setFacebookLoginEnabled(fbLogin == 1);
            } else {
                SessionStore.setFacebookLoginEnabled(false);
            }

            if (object.has("is_google_login")) {
                int googleLogin = object.getInt("is_google_login");
                SessionStore.setGoogleLoginEnabled(googleLogin == 1);
            } else {
                SessionStore.setGoogleLoginEnabled(false);
            }
           if (object.has("is_yk_login")) {
                int visitorLogin = object.getInt("is_yk_login");
                SessionStore.setGuestLoginEnabled(visitorLogin == 1);
            } else {
                SessionStore.setGuestLoginEnabled(false);
            }


            if (object.has("ftoken")) {
                String fToken = object.getString("ftoken");
                FacebookHelper.getInstance().init(activity.getApplicationContext(), fbId, fToken);
            }

            if (object.has("ggid")) {
                String serverClientId = object.getString("ggid");
                GoogleSignInHelper.getInstance().init(activity.getApplicationContext(), serverClientId);
            }


            if (object.has("duid")) {
                String duid = object.getString("duid");
                SessionStore.saveDeviceId(duid);
            }

            if (object.has("prompt")) {
                String prompt = object.getString("prompt");
                SessionStore.setPrompt( prompt);
            }


            if (object.has("gsy")) {
                String gsy = object.getString("gsy");
                SessionStore.setSessionSecret(gsy);
            }


            // Only "1" writes the switch, and only as true; any other value or a missing key
            // leaves the stored switch unchanged.
            if (object.has("is_xfc")) {
                String floatSwitch = object.getString("is_xfc");
                if ("1".equals(floatSwitch)) {
                    SessionStore.saveGameSwitch(true);
                }
            }

            // Read again as a string, which org.json on Android coerces from a number, so a
            // numeric 0 also turns the guest switch off; a 1 leaves it unchanged.
            if (object.has("is_yk_login")) {
                String guestLogin = object.getString("is_yk_login");
                if ("0".equals(guestLogin)) {
                    SessionStore.saveGuestSwitch(false);
                }
            }


            // Builds the info string given to the listener: extraData is itself JSON text nested
            // under "adsData", and with neither key the string is "{}".
            JSONObject extraObj = new JSONObject();
            if (object.has("extraData")) {
                extraObj.put("adsData", new JSONObject(object.getString("extraData")));
            }
            if (object.has("state")) {
                extraObj.put("state", object.getInt("state"));
            }

            if (object.has("modifypwd_url")) {
                SessionStore.setModifyPwdUrl(object.getString("modifypwd_url"));
            }

            showGuideAndDispatch(object, extraObj.toString());

        } catch (Exception e) {
            e.printStackTrace();
            EventBus.getInstance().post(InitResult.failure(10004, "MInit parser data error."));
        }
    }

    /**
     * The guide dialog does not block the flow, so the update check and finishInit run while it is
     * still open.
     */
    private void showGuideAndDispatch(JSONObject object, final String info) {
        try {
            if (object.has("mptguide")) {
                int guide = object.getInt("mptguide");
                if (guide == 1) {
                    // Fallback text looked up by resource name, used when "mptguide_content" is
                    // missing.
                    String defaultMsg = activity.getString(ResourceUtils.getStringId(ResNames.getInstance().stringName("str_13"), activity));
                    String guideMsg = object.has("mptguide_content") ? object.getString("mptguide_content") : defaultMsg;

                    Dialogs.show(activity, guideMsg, new ConfirmDialog.ConfirmCallback() {
                        @Override
                        public void onConfirm() {
                            try {
                                if (object.has("mptguide_url")) {
                                    String url = object.getString("mptguide_url");
                                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }



            // All three keys are required; utype 2 and 3 pass false and true to DialogHelper and
            // defer finishInit until the update dialog is dismissed, and any other utype finishes
            // at once.
            if (object.has("utype") && object.has("uurl") && object.has("uct")) {
                int utype = object.getInt("utype");
                String uurl = object.getString("uurl");
                String uct = object.getString("uct");

                if (utype == 2) {
                    DialogHelper.show(activity, false, uurl, uct, new UpdateDialog.DismissCallback() {
                    @Override
                        public void onDismissed() {
                            finishInit(info);
                        }
                    });
                    // Returning skips the direct finishInit below, so the listener fires once,
                    // from the dismiss callback.
                    return;
                }
                if (utype == 3) {
                    DialogHelper.show(activity, true, uurl, uct, new UpdateDialog.DismissCallback() {
                        @Override
                        public void onDismissed() {
                            finishInit(info);
                        }

                    });
                    return;
                }
            }

            finishInit(info);

        } catch (JSONException e) {
            e.printStackTrace();
            EventBus.getInstance().post(InitResult.failure(10004, "MInit parser data error."));
        }
    }

    /**
     * Dismisses the splash before notifying, and skips the listener if none was given.
     */
    private void finishInit(String info) {
        dismissDialog();
        if (listener != null) {
            listener.onInitFinished(info);
        }
    }
}
