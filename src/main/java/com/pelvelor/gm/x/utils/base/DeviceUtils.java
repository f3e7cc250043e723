package com.pelvelor.gm.x.utils.base;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import androidx.core.content.ContextCompat;

/**
 * Device identifiers. Each answers "" when the system does not give the value to this app.
 */
public class DeviceUtils {

    /**
     * The device model, e.g. "Pixel 7".
     */
    public static String getDeviceName() {
        return Build.MODEL;
    }

    /**
     * The phone's IMEI; "" without READ_PHONE_STATE or where the system withholds it (Android 10
     * and later for ordinary apps).
     */
    @SuppressWarnings("deprecation")
    public static String getImei(Context context) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm == null ? null : tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * The Wi-Fi MAC address as the system reports it (a fixed "02:00:00:00:00:00" on Android 6
     * and later); "" when it cannot be read.
     */
    @SuppressWarnings("deprecation")
    public static String getMacAddress(Context context) {
        try {
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wm == null ? null : wm.getConnectionInfo();
            String mac = info == null ? null : info.getMacAddress();
            return mac == null ? "" : mac;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
