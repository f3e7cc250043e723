package com.pelvelor.gm.x.utils;

import android.util.Log;

/**
 * Plain debug log lines under one tag.
 */
public class Logger {
    private static final String TAG = "ThreeGM";

    public static void log(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }
}
