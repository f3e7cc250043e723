/*
 * Two-button exit-or-stay prompt that cannot be cancelled by back or an outside touch, so the user
 * can close it only with one of its buttons.
 */
package com.pelvelor.gm.sdk.dialog;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import anim.DialogAnimation;
import com.pelvelor.gm.sdk.view.dialog.BaseDialog;
import com.pelvelor.gm.x.utils.ResNames;
import com.pelvelor.gm.x.utils.base.ResourceUtils;
import style.DialogStyle;

public class ChoiceDialog extends BaseDialog<ChoiceDialog> {
    /**
     * May be null; the buttons then only dismiss.
     */
    private ChoiceListener listener;
    private Button         exitButton;
    private Button         stayButton;

    private ChoiceDialog(Activity activity, ChoiceListener listener) {
        super(activity, false);
        this.listener = listener;
    }

    /**
     * Builds and shows the dialog in one call with the shared animation, style and dim.
     */
    public static void openChoice(Activity activity, ChoiceListener listener) {
        ChoiceDialog dialog = new ChoiceDialog(activity, listener);
        dialog.showAnimation(new DialogAnimation())
              .style(new DialogStyle())
              .dimEnabled(true).show();
    }

    @Override
    public View createView() {
        View content = LayoutInflater.from(context)
                .inflate(ResourceUtils.getLayoutId(ResNames.getInstance().layoutName("l_3"), context), null);
        // Views bound here are read by initViews, which needs them set first.
        exitButton = content.findViewById(ResourceUtils.getId(ResNames.getInstance().idName("id_34"), context));
        stayButton = content.findViewById(ResourceUtils.getId(ResNames.getInstance().idName("id_35"), context));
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
        stayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is told before dismiss, so its code runs while the dialog is still
                // on screen; the exit button follows the same order.
                if (listener != null) {
                    listener.onStay();
                }
                dismiss();
            }
        });
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onExit();
                }
                dismiss();
            }
        });
    }

    public interface ChoiceListener {
        void onStay();
        void onExit();
    }
}
