/*
 * Starts a Google Play purchase by asking the server for an order, then launching the billing flow
 * with the product id and uuid from the reply. A failure at either step is posted to the EventBus
 * as a PayResult failure: 10001 for server failures, 10002 for other request errors, and 10004 for
 * an unreadable reply. The GooglePurchaseManager lives in a static field set by the constructor,
 * so the static query method needs a PayManager built first. pay stores the activity that the
 * reply handler later launches billing from.
 */
package com.pelvelor.gm.sdk.pay;

import android.app.Activity;
import android.content.Context;

import com.pelvelor.gm.event.EventBus;
import com.pelvelor.gm.net.params.SbuyOrderParams;
import com.pelvelor.gm.param.ThreeGMPayBean;
import com.pelvelor.gm.sdk.SessionStore;
import com.pelvelor.gm.sdk.ThreeGMSdkImpl;
import com.pelvelor.gm.sdk.pay.google.GooglePurchaseManager;
import http.HttpCallback;
import com.pelvelor.gm.x.HttpClient;
import api.ApiResponse;
import error.FailureException;
import result.PayResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付管理
 */

public class PayManager {

    public static final String GOOGLE_CHANNEL = "google";
    private static final String LOG_TAG = "TPay";
    /**
     * Shared by all instances; each new PayManager replaces it.
     */
    private static GooglePurchaseManager googlePay;
    /**
     * Set by pay and read only when the order reply arrives, so it is null before pay runs.
     */
    private Activity activity;
    private Context context;

    public PayManager(Activity ctx) {

        this.context = ctx;
        googlePay = new GooglePurchaseManager(ctx);
    }

    public static void logInfo(String msg) {
        // Writes at error level for every message, prefixed with the tag.
        ThreeGMSdkImpl.logger.error(LOG_TAG +" --> "+ msg);
    }

    public static void queryGooglePurchases(Activity activity) {
        // Throws NullPointerException if no PayManager has been constructed yet.
        googlePay.queryPurchases();
    }

    public void setupGooglePay(Activity activity) {
        googlePay.startSetup();
    }

    /**
     * 发起支付
     *
     * @param activity activity   支付所在Activity
     * @param payBean  ThreeGMPayBean 游戏传递来的支付Bean
     */
    public void pay(Activity activity, ThreeGMPayBean payBean) {
        this.activity = activity;

        // The order is always created for the google channel and the current session user.
        SbuyOrderParams params = new SbuyOrderParams(payBean, SessionStore.getCurrentUser(), GOOGLE_CHANNEL);
        HttpClient.getInstance().request(params, new HttpCallback.RequestCallback<ApiResponse>() {
            @Override
            public void onFinished() {
            }

            @Override
            public void onProgress(HttpCallback.ProgressCallback progressCallback) {
            }

            @Override
            public void onSuccess(ApiResponse response) {
                handleOrderResponse(response);
            }

            @Override
            public void onError(final Throwable t, final boolean isNetworkError) {
                handlePayError(t);
            }
        });
    }

    // 解析支付订单响应，拉起支付
    private void handleOrderResponse(ApiResponse response) {
        try {
            // response.data must be a JSON object with string fields "productid" and "uuid". Bad
            // JSON or a missing key skips billing and posts failure 10004.
            JSONObject data = new JSONObject(response.data);
            String productId = data.getString("productid");
            String uuid = data.getString("uuid");
            googlePay.launchBillingFlow(activity,productId,uuid);
        } catch (JSONException e) {
            e.printStackTrace();
            EventBus.getInstance().post(PayResult.failure(10004, "SPay parser data error."));
        }
    }

    /**
     * 处理支付异常
     *
     * @param t Throwable
     */
    private void handlePayError(Throwable t) {
        // A FailureException carries the server's message as failure 10001. Any other error,
        // network errors included, becomes 10002 with the exception message.
        if(t instanceof FailureException){
            EventBus.getInstance().post(PayResult.failure(10001, ((FailureException)t).getServerMsg()));
        }else{
            EventBus.getInstance().post(PayResult.failure(10002, t.getMessage()));
        }
    }

    // 销毁Billing服务
    public void destroy() {
        if (googlePay != null) googlePay.destroy();
    }
}
