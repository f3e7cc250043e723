/*
 * Times named spans: start stores System.nanoTime under a tag, and stop removes that entry and
 * logs the elapsed time. A stop with no matching start returns without logging.
 */
package com.pelvelor.gm.event;

import android.util.Log;

import java.util.HashMap;

class TimeTracker {
    private static final String TAG = "e";

    private HashMap<String, Long> startTimes;

    private String name;

    public TimeTracker(String name) {
        this.name = name;

        startTimes = new HashMap<>();
    }

    public void start(String tag) {
        startTimes.put(tag, System.nanoTime());
    }

    public void stop(String tag) {
        Long startTime = startTimes.remove(tag);
        if (startTime == null) {
            return;
        }

        // Integer division truncates, so 2.9 ms becomes 2 ms.
        long elapsed = (System.nanoTime() - startTime) / 1000000;

        String msg = name + " " + tag + " elapsed time: " + elapsed + "ms";

        // More than 100 ms logs a warning, 21 to 100 ms logs info, and 3 to 20 ms logs debug. 2 ms
        // or less logs nothing.
        if (elapsed > 100) {
            Log.w(TAG, msg);
        } else if (elapsed > 20) {
            Log.i(TAG, msg);
        } else if (elapsed > 2) {
            Log.d(TAG, msg);
        }
    }
}
