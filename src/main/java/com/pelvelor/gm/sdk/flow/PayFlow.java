/*
 * Creates a purchase order on the server and decides what happens next from the reply. start()
 * stores the activity, pay bean and callback, then sends the order request, dropping requests that
 * come within one second of the last. On success the order id and amount go into SessionStore and
 * the pay bean, a pay push is submitted, and the response state chooses between showing a
 * PayDialog, reporting a failure, or handing the bean to the callback. Errors dismiss any open
 * PayDialog and post PayResult failures through EventBus, some only after the user confirms a
 * dialog.
 */
package com.pelvelor.gm.sdk.flow;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.pelvelor.gm.event.EventBus;
import com.pelvelor.gm.net.params.MbuyOrderParams;
import com.pelvelor.gm.param.ThreeGMPayBean;
import com.pelvelor.gm.sdk.SessionStore;
import com.pelvelor.gm.sdk.ThreeGMSdkImpl;
import com.pelvelor.gm.sdk.dialog.ConfirmDialog;
import com.pelvelor.gm.sdk.pay.PayDialog;
import com.pelvelor.gm.sdk.submit.SubmitManager;
import com.pelvelor.gm.sdk.dialog.MessageDialog;
import com.pelvelor.gm.sdk.view.common.Dialogs;
import com.pelvelor.gm.x.HttpClient;

import anim.DialogAnimation;
import api.ApiResponse;
import error.ErrorException;
import error.FailureException;
import http.HttpCallback;
import result.PayResult;
import style.DialogStyle;

import org.json.JSONException;
import org.json.JSONObject;

public class PayFlow {

    private Activity activity;
    private ThreeGMPayBean payBean;
    private OnPayBeanReady callback;
    private String tips;
    private PayDialog dialog;
    /**
     * Starts at 0, so the first request always passes the one-second check.
     */
    private long lastRequestTime = 0;

    public interface OnPayBeanReady {
        void onReady(ThreeGMPayBean payBean);
    }

    /**
     * Fields are replaced even when the request below is then dropped by the one-second check.
     */
    public void start(Activity activity, ThreeGMPayBean payBean, OnPayBeanReady callback) {
        this.activity = activity;
        this.payBean = payBean;
        this.callback = callback;

        requestPayOrder(payBean);
    }

    private void requestPayOrder(ThreeGMPayBean payBean) {
        // ignore repeated requests within one second
        if (System.currentTimeMillis() - lastRequestTime < 1000L) return;
        lastRequestTime = System.currentTimeMillis();

        // The order is tied to the user currently stored in SessionStore.
        MbuyOrderParams params = new MbuyOrderParams(payBean, SessionStore.getCurrentUser());

        HttpClient.getInstance().request(params, new HttpCallback.RequestCallback<ApiResponse>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(ApiResponse response) {
                handleOrderResponse(response);
            }

            @Override
            public void onError(Throwable error, boolean isOnCallback) {
                handlePayError(error);
            }

            @Override
            public void onProgress(HttpCallback.ProgressCallback progress) {
            }
        });
    }

    private void handleOrderResponse(ApiResponse response) {
        // Closes any PayDialog from an earlier order before this reply decides what to show.
        dismissDialog();

        try {
            JSONObject object = new JSONObject(response.data);
            Log.e("TAG", "dealReqSuccess: " + object.toString());

            // Both "moid" and "money" are required: a missing key throws, and the catch posts
            // 10004 before any state is checked.
            String moid = object.getString("moid");
            SessionStore.setPayMoid(moid);

            String money = object.getString("money");
            SessionStore.setPayMoney(money);

            payBean.setPayMoid( moid);
            payBean.setPayMMoney( money);

            // Runs for every response state, before the switch below.
            SubmitManager.getInstance().submitPayPush();


            switch (response.state) {
                // State -1 never calls the callback; with no "tips" key it only sets the agreement
                // flag.
                case -1:
                    SessionStore.setAgreementAccepted(true);
                    if (!object.has("tips")) {
                        break;
                    }

                    tips = object.getString("tips");
                    // A missing code counts as 1, which shows the dialog without a choice; code 0
                    // shows it with a choice, and any other code shows nothing.
                    int code = object.has("code") ? object.getInt("code") : 1;

                    if (!TextUtils.isEmpty(tips)) {
                        if (code == 1) {
                            showPayDialog(Boolean.FALSE);
                        }
                        if (code == 0) {
                            showPayDialog(Boolean.TRUE);
                        }
                    }
                    break;

                case 2:
                    EventBus.getInstance().post(PayResult.failure(10006, "請綁定賬號"));
                    ConfirmDialog.showMessage(activity,"Please bind account.");
                    break;


                case 0:
                    EventBus.getInstance().post(PayResult.failure(10002, "網絡異常，請檢查."));
                    ConfirmDialog.showMessage(activity,"Please check the network.");
                    break;

                // Any state other than -1, 0 and 2 clears the agreement flag and passes the bean,
                // now holding the order id and amount, to the callback.
                default:
                    SessionStore.setAgreementAccepted(false);
                    callback.onReady(payBean);
                    break;
            }

        } catch (JSONException e) {
            e.printStackTrace();
            EventBus.getInstance().post(PayResult.failure(10004, "MPay parser data error."));
        }
    }

    private void handlePayError(Throwable error) {
        dismissDialog();

        // For an ErrorException the failure is posted at once, and confirming the dialog binds all
        // accounts.
        if (error instanceof ErrorException) {
            ErrorException e = (ErrorException) error;

            Dialogs.showConfirm(
                    ThreeGMSdkImpl.getCurrentActivity(), e.getServerMsg(),true,
                    new MessageDialog.ButtonListener() {
                        @Override
                        public void onConfirm() {
                            ThreeGMSdkImpl.bindAllAccounts();
                        }

                        @Override
                        public void onCancel() {
                        }
                    });

            EventBus.getInstance().post(PayResult.failure(10001, e.getServerMsg()));
            return;
        }

        // For a FailureException the failure is posted only when the user confirms the dialog.
        if (error instanceof FailureException) {
            FailureException e = (FailureException) error;

            Dialogs.show(
                    ThreeGMSdkImpl.getCurrentActivity(),
                    e.getServerMsg(),
                    new ConfirmDialog.ConfirmCallback() {
                        @Override
                        public void onConfirm() {
                            EventBus.getInstance().post(PayResult.failure(
                                    10001,
                                    e.getServerMsg()));
                        }
                    }
            );
            return;
        }

        // Any other error posts 10002 with the throwable's message and shows no dialog.
        EventBus.getInstance().post(PayResult.failure(10002, error.getMessage()));
    }

    private void showPayDialog(Boolean showChoice) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
        // The new dialog gets the tips from the latest reply and the same callback given to
        // start().
        dialog = new PayDialog(activity, payBean, SessionStore.getCurrentUser(), tips, showChoice, callback);
        dialog.showAnimation(new DialogAnimation()).
                style(new DialogStyle()).
                setCancelable(true);
        dialog.show();
    }

    private void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }
}
