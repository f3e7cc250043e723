/*
 * Shows a non-cancellable dialog with a message and a single button. The static show methods build
 * it, attach the shared animation, style and dimmed background, and then show it. The message is
 * either a plain string or a spannable, each stored by its own constructor, and initViews picks
 * whichever one is set. Pressing the button runs the optional callback first and then dismisses
 * the dialog.
 */
package com.pelvelor.gm.sdk.dialog;

import android.app.Activity;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import anim.DialogAnimation;
import com.pelvelor.gm.sdk.view.dialog.BaseDialog;
import com.pelvelor.gm.x.utils.ResNames;
import com.pelvelor.gm.x.utils.base.ResourceUtils;
import style.DialogStyle;

/**
 * 确认对话框
 */
public class ConfirmDialog extends BaseDialog<ConfirmDialog> {

    /**
     * Both views are looked up in createView and used in initViews, so createView must run first.
     */
    private Button confirmButton;
    private TextView messageText;

    private String message;
    /**
     * Each constructor sets only one of message and spannableMessage; the other stays null.
     */
    private SpannableStringBuilder spannableMessage;
    private ConfirmCallback callback;


    private ConfirmDialog(Activity activity, String message, ConfirmCallback callback) {
        super(activity, false);
        this.callback = callback;
        this.message = message;
    }

    private ConfirmDialog(Activity activity, SpannableStringBuilder message, ConfirmCallback callback) {
        super(activity, false);
        this.callback = callback;
        spannableMessage = message;
    }

    @Override
    public View createView() {
        View root = LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(ResNames.getInstance().layoutName("l_4"), context), null);
        confirmButton = root.findViewById(ResourceUtils.getId(ResNames.getInstance().idName("id_36"), context));
        messageText = root.findViewById(ResourceUtils.getId(ResNames.getInstance().idName("id_37"), context));
        return root;
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void initViews() {
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onConfirm();
                }
                dismiss();
            }
        });

        // An empty or null string falls back to the spannable. The spannable constructor leaves
        // message null, so it always takes this branch. An empty plain string passes the null
        // spannable here, and TextView shows null as empty text.
        if (TextUtils.isEmpty(message)) {
            messageText.setText(spannableMessage);
        } else {
            messageText.setText(message);
        }
    }

    public interface ConfirmCallback {
        void onConfirm();
    }

    /**
     * Passes a null callback, so the button only closes the dialog.
     */
    public static void showMessage(Activity activity, String message) {
        new ConfirmDialog(activity, message, null)
                .showAnimation(new DialogAnimation())
                .style(new DialogStyle())
                .dimEnabled(true)
                .show();
    }

    public static void showWithCallback(Activity activity, String message, ConfirmCallback callback) {
        new ConfirmDialog(activity, message, callback)
                .showAnimation(new DialogAnimation())
                .style(new DialogStyle())
                .dimEnabled(true)
                .show();
    }

    public static void showSpannable(Activity activity, SpannableStringBuilder message, ConfirmCallback callback) {
        new ConfirmDialog(activity, message, callback)
                .showAnimation(new DialogAnimation())
                .style(new DialogStyle())
                .dimEnabled(true)
                .show();
    }
}
