/*
 * Static wrappers that cast the given Context to Activity and forward to ConfirmDialog or
 * MessageDialog. A Context that is not an Activity fails at the cast with ClassCastException.
 */
package com.pelvelor.gm.sdk.view.common;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.SpannableStringBuilder;

import com.pelvelor.gm.sdk.dialog.ConfirmDialog;
import com.pelvelor.gm.sdk.dialog.MessageDialog;

/**
 * 常用弹窗入口
 * show: 单按钮提示(ConfirmDialog); showConfirm: 确认/取消(MessageDialog); showMessage: MessageDialog 纯提示.
 * context 须为 Activity.
 */
public class Dialogs {

    private Dialogs() {
    }

    public static void show(Context context, String message) {
        ConfirmDialog.showMessage((Activity) context, message);
    }

    public static void show(Context context, CharSequence message, ConfirmDialog.ConfirmCallback callback) {
        // A plain String or null goes to showWithCallback. Any other CharSequence, such as a
        // styled Spanned, is copied into a SpannableStringBuilder so its spans reach
        // showSpannable.
        if (message == null || message instanceof String) {
            ConfirmDialog.showWithCallback((Activity) context, (String) message, callback);
        } else {
            ConfirmDialog.showSpannable((Activity) context, new SpannableStringBuilder(message), callback);
        }
    }

    /**
     * cancelable 为 true 时返回键可关闭, 关闭时回调 onCancel
     */
    public static void showConfirm(Context context, String message, boolean cancelable, final MessageDialog.ButtonListener listener) {
        MessageDialog dialog = MessageDialog.openTextDialog((Activity) context, message, listener);
        dialog.setCancelable(cancelable);
        // Android calls this only when the dialog is cancelled, not on a plain dismiss.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                // A null listener is allowed; cancelling then just closes the dialog.
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
    }

    public static void showMessage(Context context, String message) {
        MessageDialog.openSimpleMessage((Activity) context, message);
    }
}
