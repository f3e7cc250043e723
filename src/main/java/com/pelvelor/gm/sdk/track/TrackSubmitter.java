/*
 * Sends one tracking request per submit call and, on failure, retries it on the main thread every
 * 20 seconds until RetryPolicy refuses. Each submit builds a fresh instance, so retryCount belongs
 * to one submission. SubmitCallback and RetryTask, as inner classes, share that count and the
 * handler. On success the parsed response values go to SessionStore and SubmitManager, and pending
 * retries are cleared.
 */
package com.pelvelor.gm.sdk.track;

import android.os.Handler;
import android.os.Looper;

import com.pelvelor.gm.ThreeGMQuantity;
import com.pelvelor.gm.net.params.RequestParams;
import com.pelvelor.gm.sdk.SessionStore;
import com.pelvelor.gm.sdk.ThreeGMSdkImpl;
import com.pelvelor.gm.sdk.submit.SubmitManager;
import com.pelvelor.gm.x.HttpClient;

import api.ApiResponse;
import error.FailureException;
import http.HttpCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提交上报数据，失败后延时重试
 */

public class TrackSubmitter {
    // 失败次数
    int retryCount = 0;
    /**
     * Main-looper handler, so retries run on the UI thread. It is set to null once the submission
     * ends, and onError only posts while it is non-null.
     */
    Handler handler = new Handler(Looper.getMainLooper());

    private TrackSubmitter() {
    }

    public static void submit(String token) {
        new TrackSubmitter().submitWithRetry(token);
    }

    final void submitWithRetry(final String token) {
        // A null token ends the submission at once and drops any pending retry.
        if (token == null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
            return;
        }
        //上报后台接口
        RequestParams submitParams = new RequestParams();
        HttpClient.getInstance().request(submitParams, new SubmitCallback(token));
    }

    private class RetryTask implements Runnable {
        final SubmitCallback callback;

        RetryTask(SubmitCallback callback) {
            this.callback = callback;
        }

        @Override
        public void run() {
            submitWithRetry(callback.token);
        }
    }

    private class SubmitCallback implements HttpCallback.RequestCallback<ApiResponse> {
        final String token;

        SubmitCallback(String token) {
            this.token = token;
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onProgress(HttpCallback.ProgressCallback progressCallback) {
        }

        @Override
        public void onSuccess(ApiResponse apiResponse) {
            try {
                JSONObject responseJson = new JSONObject(apiResponse.data);
                String money = responseJson.getString("vbk_fopgu");
                String advId = responseJson.getString("htje_sb");
                SessionStore.setPayMoney(money);
                SubmitManager.getInstance().submitThirdParty(ThreeGMQuantity.SUBMIT_TYPE_PAY, advId);
                handler.removeCallbacksAndMessages(null);
                handler = null;
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onError(Throwable throwable, boolean b) {
            if (throwable instanceof FailureException) {
                //服务请求返回的错误日志
                ThreeGMSdkImpl.logger.error(throwable.getMessage());
            }
            // With the default limit of 3, failures one and two give counts 1 and 2 and each
            // schedules a retry. The third failure gives 3 and ends the submission, so at most
            // three requests go out.
            retryCount++;
            // 失败后间隔20秒
            if (RetryPolicy.shouldRetry(retryCount)) {
                if (handler != null) {
                    handler.postDelayed(new RetryTask(this), 20000);
                }
            } else {
                handler.removeCallbacksAndMessages(null);
                handler = null;
            }
        }
    }
}
