/*
 * Checks connectivity before a caller goes on: when connected it reports success at once,
 * otherwise a confirm dialog gives the user one recheck. The result comes back through
 * RetryCallback, and the helper keeps no state.
 */
package com.pelvelor.gm.sdk.flow;

import android.app.Activity;

import com.pelvelor.gm.sdk.dialog.ConfirmDialog;
import com.pelvelor.gm.sdk.view.common.Dialogs;
import com.pelvelor.gm.x.utils.base.NetworkUtils;

public class NetworkRetryHelper {

    public interface RetryCallback {
        void onOffline();
        void onConnected();
    }

    /**
     * When connected, onConnected runs at once with no dialog. Otherwise confirming the dialog
     * rechecks, calling onConnected if connected and onOffline if not.
     */
    public static void checkNetworkAndRetry(final Activity activity, final RetryCallback callback) {
        if (NetworkUtils.isConnected()) {
            callback.onConnected();
            return;
        }
        String message = "网络异常，请检查网络设置！";
        Dialogs.show(
                activity,
                message,
                new ConfirmDialog.ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        if (NetworkUtils.isConnected()) {
                            callback.onConnected();
                        } else {
                            // No dialog is shown again here, so another retry needs another call.
                            callback.onOffline();
                        }
                    }
                }
        );
    }
}
