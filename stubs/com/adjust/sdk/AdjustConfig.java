// Stand-in for the Adjust SDK (ad attribution): com.adjust.sdk.AdjustConfig. Nothing reads its
// settings here, so it keeps none; Adjust.getConfig() tells whether one was given.
package com.adjust.sdk;

import android.content.Context;

public class AdjustConfig {
    public static final String ENVIRONMENT_PRODUCTION = "production";

    public AdjustConfig(Context context, String appToken, String environment) {
    }

    public void setLogLevel(LogLevel logLevel) {
    }

    public void setFbAppId(String fbAppId) {
    }
}
