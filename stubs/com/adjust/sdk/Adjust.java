// Stand-in for the Adjust SDK (ad attribution): com.adjust.sdk.Adjust. Sends nothing: it keeps
// the config from onCreate, every tracked event and whether an activity is resumed, for callers
// (tests, the example) to read.
package com.adjust.sdk;

import java.util.ArrayList;
import java.util.List;

public final class Adjust {
    private static volatile AdjustConfig config;
    private static final List<AdjustEvent> TRACKED_EVENTS = new ArrayList<>();
    private static volatile boolean resumed;

    private Adjust() {
    }

    public static void onCreate(AdjustConfig adjustConfig) {
        config = adjustConfig;
    }

    public static void trackEvent(AdjustEvent event) {
        synchronized (TRACKED_EVENTS) {
            TRACKED_EVENTS.add(event);
        }
    }

    public static void onResume() {
        resumed = true;
    }

    public static void onPause() {
        resumed = false;
    }

    public static AdjustConfig getConfig() {
        return config;
    }

    public static List<AdjustEvent> getTrackedEvents() {
        synchronized (TRACKED_EVENTS) {
            return new ArrayList<>(TRACKED_EVENTS);
        }
    }

    public static boolean isResumed() {
        return resumed;
    }
}
