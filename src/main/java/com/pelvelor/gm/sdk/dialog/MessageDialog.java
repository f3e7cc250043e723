/*
 * Message box with confirm and cancel buttons that shows either a plain String or a
 * SpannableStringBuilder, depending on which private constructor the opener used. Neither back nor
 * an outside touch closes it; each button notifies the optional listener and then dismisses.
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

public class MessageDialog extends BaseDialog<MessageDialog> {
    private ButtonListener listener;
    private Button         confirmButton;
    private Button         cancelButton;
    private TextView       messageView;
    /**
     * Only one of message and richMessage is set per instance; the other stays null.
     */
    private String           message;
    private SpannableStringBuilder richMessage;

    private MessageDialog(Activity activity, String message, ButtonListener listener) {
        super(activity, false);
        this.listener = listener;
        this.message = message;
    }

    /**
     * Passes a null listener, so both buttons only close the dialog.
     */
    public static void openSimpleMessage(Activity activity, String message) {
        MessageDialog dialog = new MessageDialog(activity, message, null);
        dialog.showAnimation(new DialogAnimation())
              .style(new DialogStyle())
              .dimEnabled(true).show();
    }

    /**
     * Returns the shown dialog so the caller can keep a handle, for example to dismiss it from
     * code.
     */
    public static MessageDialog openTextDialog(Activity activity, String message, ButtonListener listener) {
        MessageDialog dialog = new MessageDialog(activity, message, listener);
        dialog.showAnimation(new DialogAnimation())
              .style(new DialogStyle())
              .dimEnabled(true).show();
        return dialog;
    }

    private MessageDialog(Activity activity, SpannableStringBuilder richMessage, ButtonListener listener) {
        super(activity, false);
        this.listener = listener;
        this.richMessage = richMessage;
    }

    /**
     * Returns nothing, unlike openTextDialog.
     */
    public static void openRichDialog(Activity activity, SpannableStringBuilder richMessage, ButtonListener listener) {
        MessageDialog dialog = new MessageDialog(activity, richMessage, listener);
        dialog.showAnimation(new DialogAnimation())
              .style(new DialogStyle())
              .dimEnabled(true).show();
    }

    @Override
    public View createView() {
        View content = LayoutInflater.from(context)
                .inflate(ResourceUtils.getLayoutId(ResNames.getInstance().layoutName("l_2"), context), null);
        // createView binds all three views that initViews reads.
        confirmButton = content.findViewById(ResourceUtils.getId(ResNames.getInstance().idName("id_31"), context));
        cancelButton = content.findViewById(ResourceUtils.getId(ResNames.getInstance().idName("id_32"), context));
        messageView = content.findViewById(ResourceUtils.getId(ResNames.getInstance().idName("id_33"), context));
        return content;
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void initViews() {
        this.setCanceledOnTouchOutside(false);
        this.setCancelable(false);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Listener first, dismiss second; the cancel button keeps the same order.
                if (listener != null) {
                    listener.onConfirm();
                }
                dismiss();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCancel();
                }
                dismiss();
            }
        });
        // An empty or null plain message falls through to richMessage, which is how the rich
        // constructor's text gets shown; a plain dialog built with "" therefore sets richMessage,
        // which is null for it.
        if (TextUtils.isEmpty(message)) {
            messageView.setText(richMessage);
        } else {
            messageView.setText(message);
        }
    }

    public interface ButtonListener {
        void onConfirm();
        void onCancel();
    }
}
