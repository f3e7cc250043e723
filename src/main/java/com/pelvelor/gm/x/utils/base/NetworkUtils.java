/*
 * Every check goes through activeNetwork, which takes the ConnectivityManager from LocaleUtils'
 * context without a null check, so LocaleUtils.init must have run first. A missing manager is
 * treated like having no active network.
 */
package com.pelvelor.gm.x.utils.base;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.pelvelor.gm.x.utils.LocaleUtils;

/**
 * State of the active network, read through LocaleUtils' context.
 */
public class NetworkUtils {

    @SuppressWarnings("deprecation")
    private static NetworkInfo activeNetwork() {
        ConnectivityManager cm = (ConnectivityManager) LocaleUtils.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    @SuppressWarnings("deprecation")
    public static boolean isConnected() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected();
    }

    /**
     * "WIFI", "MOBILE", "OTHER" for another connected network, or "NONE" when not connected.
     */
    @SuppressWarnings("deprecation")
    public static String getNetworkType() {
        NetworkInfo info = activeNetwork();
        // A network that exists but is not connected counts as NONE, which matches isConnected
        // returning false for it.
        if (info == null || !info.isConnected()) {
            return "NONE";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "WIFI";
        }
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            return "MOBILE";
        }
        // Any other connected type, such as Ethernet, lands here.
        return "OTHER";
    }
}
