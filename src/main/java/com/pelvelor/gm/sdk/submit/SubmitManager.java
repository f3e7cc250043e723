/*
 * Reports game events to the backend and to Adjust, and posts each outcome as a SubmitResultEvent
 * on the EventBus. submit sends game data, and the reply may open a store listing or a notice web
 * dialog. submitThirdParty and submitPayPush ask the backend whether to push an event ("push"
 * equal to "1") and then track an Adjust event whose token comes from config. All three go through
 * a single lazily created instance.
 */
package com.pelvelor.gm.sdk.submit;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.facebook.appevents.AppEventsLogger;
import com.pelvelor.gm.ThreeGMQuantity;
import com.pelvelor.gm.param.ThreeGMSubmitData;
import com.pelvelor.gm.event.EventBus;
import com.pelvelor.gm.net.params.RequestUrlUtils;
import com.pelvelor.gm.net.params.SubmitParams;
import com.pelvelor.gm.net.params.ThirdStatisticsParams;
import com.pelvelor.gm.sdk.ThreeGMSdkImpl;
import com.pelvelor.gm.sdk.SessionStore;
import com.pelvelor.gm.sdk.dialog.WebDialog;
import com.pelvelor.gm.x.HttpClient;
import com.pelvelor.gm.x.utils.ConfigUtils;
import api.ApiResponse;
import http.HttpCallback;
import result.SubmitResultEvent;

import java.math.BigDecimal;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class SubmitManager {

    private AppEventsLogger appEventsLogger;
    private AdjustEvent pendingAdjustEvent;

    private void trackOrderEvent() {
        AdjustEvent adjustEvent = new AdjustEvent("");
        adjustEvent.setOrderId(SessionStore.getDeviceId());
        Adjust.trackEvent(adjustEvent);
    }

    /**
     * The holder class is initialized only on the first getInstance call, and JVM class
     * initialization makes that creation run once even across threads.
     */
    private static class InstanceHolder {
        private static final SubmitManager INSTANCE = new SubmitManager();
    }

    public static SubmitManager getInstance() {
        return SubmitManager.InstanceHolder.INSTANCE;
    }


    /**
     * Revenue is read from SessionStore.getPayMoney(), which must be a decimal string: "4.99"
     * reports 4.99 USD. A null or non-numeric value throws before the event is tracked.
     */
    public void logPurchasedEvent() {
        BigDecimal moneyBD = new BigDecimal(SessionStore.getPayMoney());
        // TextUtils.isEmpty covers both a missing and an empty config value, so a fixed token
        // string is used in either case.
        String purchaseToken = ConfigUtils.getConfigValue("ADJUST_PURCHASE_TOKEN");
        if (TextUtils.isEmpty(purchaseToken)) {
            purchaseToken = "YOUR_PURCHASE_EVENT_TOKEN";
        }
        AdjustEvent adjustEvent = new AdjustEvent(purchaseToken);
        Log.e("TAG", "logPurchasedEvent: 上报Adjust 付费事件");
        // String.valueOf gives the BigDecimal's text, which Double.parseDouble reads back; for
        // example, "4.99" becomes 4.99.
        adjustEvent.setRevenue(Double.parseDouble(String.valueOf(moneyBD)), "USD");
        Adjust.trackEvent(adjustEvent);


    }

    /**
     * Same token lookup and fallback as logPurchasedEvent, but tracks a bare event with no
     * revenue.
     */
    public void logRegEvent() {
        String regToken = ConfigUtils.getConfigValue("ADJUST_REG_TOKEN");
        if (TextUtils.isEmpty(regToken)) {
            regToken = "YOUR_REG_EVENT_TOKEN";
        }
        AdjustEvent adjustEvent = new AdjustEvent(regToken);
        Log.e("TAG", "logRegEvent: 上报Adjust 注册事件 ");

        Adjust.trackEvent(adjustEvent);
    }

    /**
     * Tracks role creation with its own config token; submit calls it for create-type submissions.
     */
    public void logRoleCreateEvent() {
        String roleCreateToken = ConfigUtils.getConfigValue("ADJUST_ROLE_CREATE_TOKEN");
        if (TextUtils.isEmpty(roleCreateToken)) {
            roleCreateToken = "YOUR_ROLE_CREATE_EVENT_TOKEN";
        }
        AdjustEvent adjustEvent = new AdjustEvent(roleCreateToken);
        Log.e("TAG", "logRegEvent: 上报Adjust 创角事件 ");

        Adjust.trackEvent(adjustEvent);
    }

    private SubmitManager() {


    }

    /**
     * Holds the one notice dialog that submit may show; a new notice replaces it.
     */
    private WebDialog noticeDialog;

    /**
     * event submit
     */
    public  void submit(ThreeGMSubmitData threeGMSubmitData) {
        // Objects.equals tolerates a null submit type. The role-create event is tracked before the
        // request, whatever the server later answers.
        if (Objects.equals(threeGMSubmitData.getSubmitType(), ThreeGMQuantity.SUBMIT_TYPE_CREATE)) {
            logRoleCreateEvent();
        }

        SubmitParams submitParams = new SubmitParams(threeGMSubmitData);
        HttpClient.getInstance().request(submitParams, new HttpCallback.RequestCallback<ApiResponse>() {
            @Override
            public void onSuccess(ApiResponse result) {
                //data去判断一下是否包含notice url 如果包含就去加载url对应的webview gui
                String resultData = result.data;
                try {
                    JSONObject obj = new JSONObject(resultData);
                    // A "pkg" field opens that package's store listing in addition to any notice
                    // handling below.
                    if (obj.has("pkg")) {
                       String pkg = obj.getString("pkg");
                        try {
                            // The market scheme needs a store app; without one,
                            // ActivityNotFoundException switches to the web listing for the same
                            // package.
                            ThreeGMSdkImpl.getCurrentActivity().startActivity(new Intent("android.intent.action.VIEW",
                                    Uri.parse("market://details?id=" + pkg)));
                        } catch (ActivityNotFoundException e) {
                            ThreeGMSdkImpl.getCurrentActivity().startActivity(new Intent("android.intent.action.VIEW",
                                    Uri.parse("https://play.google.com/store/apps/details?id=" + pkg)));
                        }
                    }
                    System.out.println("data ="+resultData);
                    if (obj.has("nurl")) {
                        String nurl = obj.getString("nurl");
                        // noticeUrl only decides whether the dialog is shown; the dialog loads
                        // the raw nurl.
                        String noticeUrl = RequestUrlUtils.buildAuthUrl(obj.getString("nurl"), true);
                        if (!TextUtils.isEmpty(noticeUrl)) {
                            // Any visible earlier notice is dismissed so that only one dialog is
                            // open at a time.
                            if (noticeDialog != null && noticeDialog.isShowing()) {
                                noticeDialog.dismiss();
                            }
                            noticeDialog = null;

                            noticeDialog = new WebDialog(ThreeGMSdkImpl.getCurrentActivity(), nurl, new WebDialog.CloseListener() {
                                @Override
                                public void onClosed() {

                                }
                            });

                            noticeDialog.show();
                            // Returning here posts success for any shown notice, even when state
                            // is 0.
                            EventBus.getInstance().post(SubmitResultEvent.success());
                            return;
                        }

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Reached when there is no notice or the JSON failed to parse; state 0 posts
                // failure 10001 and any other state posts success.
                if (result.state == 0) {
                    EventBus.getInstance().post(SubmitResultEvent.failure(10001, "result data is null."));
                } else {
                    EventBus.getInstance().post(SubmitResultEvent.success());
                }
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onProgress(HttpCallback.ProgressCallback progressCallback) {

            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                // Transport errors use code 2, apart from the 10001 used for a server-side state
                // of 0.
                EventBus.getInstance().post(SubmitResultEvent.failure(2, "submit fail"));
            }
        });
    }

    /**
     * third-party event submit
     */
    public void submitThirdParty(final String submitType, String createTime) {
        ThirdStatisticsParams thirdStatisticsParams = new ThirdStatisticsParams(submitType);
        HttpClient.getInstance().request(thirdStatisticsParams, new HttpCallback.RequestCallback<ApiResponse>() {
            @Override
            public void onSuccess(ApiResponse result) {

                // State 0 ends the request as failure 10001, before the data is read.
                if (result.state == 0) {
                    EventBus.getInstance().post(SubmitResultEvent.failure(10001, "result data is null."));
                    return;
                }

                String resultData = result.data;
                // Only state 1 reads the data; any other non-zero state skips the push step but
                // still posts success.
                if (result.state == 1) {
                    try {
                        JSONObject jsonObject = new JSONObject(resultData);
                        // optString returns an empty string for a missing key, so only an explicit
                        // "1" triggers a push.
                        if ("1".equals(jsonObject.optString("push"))) {
                            // Login only logs and activation does nothing; registration and
                            // payment each track their Adjust event.
                            if (submitType.equals( ThreeGMQuantity.SUBMIT_TYPE_LOGIN)) {

                                Log.e("TAG", "onSuccess:doRdSubmit->登录事件 ");
                            } else if (submitType.equals(ThreeGMQuantity.SUBMIT_TYPE_REG)) {
                                logRegEvent();
                                Log.e("TAG", "onSuccess:doRdSubmit->注册事件 ");

                            } else if (submitType.equals(ThreeGMQuantity.SUBMIT_TYPE_PAY)) {
                                Log.e("TAG", "onSuccess:doRdSubmit->支付事件 ");
                                // A non-numeric pay amount throws NumberFormatException here,
                                // which the JSONException catch does not handle, so success is not
                                // posted.
                                logPurchasedEvent();
                            } else if (submitType.equals(ThreeGMQuantity.SUBMIT_TYPE_ACTIVE)) {

                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // A JSONException is only printed, so malformed data still ends in success.
                EventBus.getInstance().post(SubmitResultEvent.success());
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onProgress(HttpCallback.ProgressCallback progressCallback) {

            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                EventBus.getInstance().post(SubmitResultEvent.failure(2, "third-party submit fail"));
            }
        });
    }

    /**
     * third-party pay event submit
     */
    public void submitPayPush() {
        // Same exchange as submitThirdParty with the type fixed to pay, but its own Adjust token
        // and no revenue on the tracked event.
        ThirdStatisticsParams thirdStatisticsParams = new ThirdStatisticsParams(ThreeGMQuantity.SUBMIT_TYPE_PAY);
        HttpClient.getInstance().request(thirdStatisticsParams, new HttpCallback.RequestCallback<ApiResponse>() {
            @Override
            public void onSuccess(ApiResponse result) {

                if (result.state == 0) {
                    EventBus.getInstance().post(SubmitResultEvent.failure(10001, "result data is null."));
                    return;
                }

                String resultData = result.data;
                if (result.state == 1) {
                    try {
                        JSONObject jsonObject = new JSONObject(resultData);
                        // Only a push value of exactly "1" tracks the pay event. The pay amount is
                        // parsed first, so an unparseable amount throws before tracking.
                        if ("1".equals(jsonObject.optString("push"))) {
                            BigDecimal moneyBD = new BigDecimal(SessionStore.getPayMoney());

                            String configAdjustPayToken = ConfigUtils.getConfigValue("ADJUST_PAY_TOKEN");
                            if (TextUtils.isEmpty(configAdjustPayToken)) {
                                configAdjustPayToken = "YOUR_PAY_EVENT_TOKEN";
                            }

                            // The config token falls back to a fixed string when missing, as in
                            // the log methods above.
                            AdjustEvent payEvent = new AdjustEvent(configAdjustPayToken);
                            Adjust.trackEvent(payEvent);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Posted after any state other than 0, whether or not an event was tracked.
                EventBus.getInstance().post(SubmitResultEvent.success());
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onProgress(HttpCallback.ProgressCallback progressCallback) {

            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                EventBus.getInstance().post(SubmitResultEvent.failure(2, "third-party submit fail"));
            }
        });
    }

}
