package com.pelvelor.gm.x.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Values from the application's manifest, read through LocaleUtils' context.
 */
public class ConfigUtils {

    /**
     * The application's {@code <meta-data android:name=name android:value=...>} as text; "" when
     * absent.
     */
    public static String getConfigValue(String name) {
        Context context = LocaleUtils.getContext();
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData != null && metaData.get(name) != null) {
                return String.valueOf(metaData.get(name));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * versionName of the installed package; "" when it is not installed or has none.
     */
    public static String getVersionName(String packageName) {
        try {
            String versionName = LocaleUtils.getContext().getPackageManager()
                    .getPackageInfo(packageName, 0).versionName;
            return versionName == null ? "" : versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }
}
