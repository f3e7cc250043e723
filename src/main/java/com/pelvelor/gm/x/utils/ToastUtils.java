package com.pelvelor.gm.x.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Short toasts with the application context, shown on the main looper from any thread.
 */
public class ToastUtils {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void show(final String msg) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(LocaleUtils.getContext(), msg, Toast.LENGTH_SHORT).show();
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(LocaleUtils.getContext(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
