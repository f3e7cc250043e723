/*
 * Full-screen splash dialog whose only content is a LinearLayout with an image from the app's
 * assets, chosen by orientation. It cannot be cancelled by back or an outside touch, and when it
 * is dismissed it reports to the optional DismissListener.
 */
package com.pelvelor.gm.sdk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.pelvelor.gm.x.utils.base.AssetUtils;

public class SplashDialog extends Dialog {
    private DismissListener dismissListener;
    private LinearLayout    contentLayout;
    private Context         context;

    public SplashDialog(Context context, DismissListener listener) {
        super(context);
        this.context = context;
        this.dismissListener = listener;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Bitmap background = null;
        // Any orientation other than portrait, including undefined, uses the landscape image.
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            background = AssetUtils.loadBitmap(context, "mt/mt_splash_port.png");
        } else {
            background = AssetUtils.loadBitmap(context, "mt/mt_splash_land.png");
        }
        // When loadBitmap returns null, the layout keeps no background.
        if (background != null) {
            contentLayout.setBackgroundDrawable(new BitmapDrawable(context.getResources(), background));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getContext().setTheme(android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        // contentLayout is made here; onAttachedToWindow reads it, which relies on onCreate having
        // run first during show.
        this.contentLayout = new LinearLayout(this.context);
        this.contentLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        this.setCanceledOnTouchOutside(false);
        this.setCancelable(false);
        // Every dismiss, whatever caused it, is reported through this listener.
        this.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (dismissListener != null) {
                    dismissListener.onDismissed();
                }
            }
        });
        this.setContentView(contentLayout);
    }

    public interface DismissListener {
        void onDismissed();
    }
}
