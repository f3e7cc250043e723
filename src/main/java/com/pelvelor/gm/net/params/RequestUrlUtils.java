/*
 * Builds GET URLs that carry session, app and device fields as query parameters. buildSignedUrl
 * packs those fields into one encrypted parameter. buildAuthUrl and buildSignedPayUrl append them
 * in the clear, and the pay variant adds order fields and an MD5 sign. Every builder reads the
 * current activity and the session store, so both must be set up, and authorized calls also need a
 * current user or account. appendQuery and mapToQuery do the joining, and only appendQuery
 * URL-encodes values.
 */
package com.pelvelor.gm.net.params;

import android.net.Uri;
import android.text.TextUtils;

import com.pelvelor.gm.ThreeGMQuantity;
import com.pelvelor.gm.param.ThreeGMPayBean;
import com.pelvelor.gm.sdk.SessionStore;
import com.pelvelor.gm.sdk.ThreeGMSdkImpl;
import com.pelvelor.gm.sdk.user.UserAccount;
import com.pelvelor.gm.x.common.util.Md5Utils;
import com.pelvelor.gm.x.utils.ConfigUtils;
import com.pelvelor.gm.x.utils.base.DeviceUtils;
import crypto.Encryptor;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class RequestUrlUtils {

    /**
     * Gathers common, role and server fields into a flat map and joins them into an unencoded
     * query string with mapToQuery. It encrypts that string and returns the URL with just "source"
     * and the ciphertext appended.
     */
    public static String buildSignedUrl(String url, boolean authorized) {
        HashMap<String, String> authDataMap = new HashMap<>();
        HashMap<String, String> extraParamsMap = new HashMap<>();
        authDataMap.put("pid", SessionStore.getPtId());
        authDataMap.put("gid", SessionStore.getGameId());
        authDataMap.put("refer", SessionStore.getSdkRefer());
        authDataMap.put("sdkver", SessionStore.getSdkVersion());
        authDataMap.put("version", ConfigUtils.getVersionName(ThreeGMSdkImpl.getCurrentActivity().getPackageName()));
        authDataMap.put("duid", SessionStore.getDeviceId());
        authDataMap.put("mac", DeviceUtils.getMacAddress(ThreeGMSdkImpl.getCurrentActivity()));
        authDataMap.put("imei", DeviceUtils.getImei(ThreeGMSdkImpl.getCurrentActivity()));
        authDataMap.put("drname", SessionStore.getRoleName());
        authDataMap.put("drlevel", SessionStore.getRoleLevel());
        authDataMap.put("dsname", SessionStore.getServerName());
        authDataMap.put("drid", SessionStore.getRoleId());
        authDataMap.put("dsid", SessionStore.getServerId());

        // When authorized, SessionStore.getCurrentUser must return a user; its name, id and token
        // are added.
        if (authorized) {
            authDataMap.put("uname", SessionStore.getCurrentUser().getUserName());
            authDataMap.put("uid", SessionStore.getCurrentUser().getUserId());
            authDataMap.put("token", SessionStore.getCurrentUser().getToken());
        }

        try {
            // If the URL cannot be parsed, neither parameter is added, and appendQuery returns the
            // input URL unchanged.
            URL u = new URL(url);
            extraParamsMap.put("source", "1");
            // The whole parameter set is sent encrypted, keyed by the request host.
            extraParamsMap.put("maiteng", Encryptor.encryptCbc(u.getHost(), SessionStore.getCipherIv(), mapToQuery(authDataMap)));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return appendQuery(url, extraParamsMap);
    }

    /**
     * Joins each entry as key=value with the value passed through Uri.encode and the key left as
     * is. Parameter order follows HashMap iteration, so it is not fixed. For {"a":"x y"} the
     * result is url + "?a=x%20y". A null or empty map returns url unchanged.
     */
    public static String appendQuery(String url, HashMap<String, String> params) {
        String query = "";
        if (params != null) {
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                // Every pair gets a trailing "&", and the last one is trimmed below.
                sb.append(key).append("=").append(Uri.encode(value)).append("&");
            }
            String tmp = sb.toString();
            // An empty map leaves the query empty.
            int end = tmp.lastIndexOf("&");
            if (end >= 0) {
                query = tmp.substring(0, end);
            }
        }
        // "?" is always used as the joiner, so url is expected to carry no query of its own.
        if (!TextUtils.isEmpty(query)) {
            return url + "?" + query;
        }
        return url;
    }

    /**
     * Joins the map like appendQuery but encodes neither keys nor values, so {"pid":"1","gid":"2"}
     * gives "pid=1&gid=2" in map order. A null map gives an empty string.
     */
    public static String mapToQuery(HashMap<String, String> params) {
        String query = "";
        if (params != null) {
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                sb.append(entry.getKey() + "=" + entry.getValue()).append("&");
            }
            String temp = sb.toString();
            // The map must be non-empty: with no entries lastIndexOf returns -1 and substring(0,
            // -1) throws.
            query = temp.substring(0, temp.lastIndexOf("&"));
        }
        return query;
    }

    /**
     * Unauthorized shorthand; user is passed on but never read, because authorized is false.
     */
    public static String buildPayUrl(String url, ThreeGMPayBean gameInfo, UserAccount user) {
        return buildSignedPayUrl(url, gameInfo, user, false);
    }


    /**
     * Shorthand for the unauthorized form of buildAuthUrl.
     */
    public static String buildUrl(String url) {
        return buildAuthUrl(url, false);
    }

    /**
     * Appends the common app and device fields as clear, URL-encoded parameters, plus user name,
     * id and token when authorized. Unlike buildSignedUrl, it adds no role or server fields and
     * does no encryption.
     */
    public static String buildAuthUrl(String url, boolean authorized) {
        HashMap<String, String> authDataMap = new HashMap<>();
        authDataMap.put("pid", SessionStore.getPtId());
        authDataMap.put("gid", SessionStore.getGameId());
        authDataMap.put("refer", SessionStore.getSdkRefer());
        authDataMap.put("sdkver", SessionStore.getSdkVersion());
        authDataMap.put("version", ConfigUtils.getVersionName(ThreeGMSdkImpl.getCurrentActivity().getPackageName()));
        authDataMap.put("duid", SessionStore.getDeviceId());
        authDataMap.put("mac", DeviceUtils.getMacAddress(ThreeGMSdkImpl.getCurrentActivity()));
        authDataMap.put("imei", DeviceUtils.getImei(ThreeGMSdkImpl.getCurrentActivity()));
        if (authorized) {
            authDataMap.put("uname", SessionStore.getCurrentUser().getUserName());
            authDataMap.put("uid", SessionStore.getCurrentUser().getUserId());
            authDataMap.put("token", SessionStore.getCurrentUser().getToken());
        }
        return appendQuery(url, authDataMap);
    }

    /**
     * Appends the common fields, the order fields from gameInfo, a time and an MD5 sign, all
     * URL-encoded in the clear. gameInfo must be non-null. user is read only when authorized, so
     * it may be null otherwise.
     */
    public static String buildSignedPayUrl(String url, ThreeGMPayBean gameInfo, UserAccount user, boolean authorized) {
        HashMap<String, String> authDataMap = new HashMap<>();
        authDataMap.put("pid", SessionStore.getPtId());
        authDataMap.put("gid", SessionStore.getGameId());
        authDataMap.put("refer", SessionStore.getSdkRefer());
        authDataMap.put("duid", SessionStore.getDeviceId());
        authDataMap.put("version", ConfigUtils.getVersionName(ThreeGMSdkImpl.getCurrentActivity().getPackageName()));
        authDataMap.put("sdkver", SessionStore.getSdkVersion());
        // This time is in milliseconds, unlike the seconds used in BaseParams.
        authDataMap.put("time", String.valueOf(System.currentTimeMillis()));
        // The sign is the lowercase MD5 of pid, gid, the current time in milliseconds, the device
        // id and the goods id, joined with no separators.
        authDataMap.put("sign", Md5Utils.md5(SessionStore.getPtId() + SessionStore.getGameId() + System.currentTimeMillis() + SessionStore.getDeviceId() + gameInfo.getPayGoodsId()).toLowerCase());
        authDataMap.put("doid", gameInfo.getPayOrderId());
        authDataMap.put("dpt", gameInfo.getPayOrderName());
        authDataMap.put("dsid", gameInfo.getPayServerId());
        authDataMap.put("dsname", gameInfo.getPayServerName());
        authDataMap.put("dext", gameInfo.getPayExt());
        authDataMap.put("drid", gameInfo.getPayRoleId());
        authDataMap.put("drname", gameInfo.getPayRoleName());
        // Role level and money are turned into strings because the map holds only strings.
        authDataMap.put("drlevel", String.valueOf(gameInfo.getPayRoleLevel()));
        authDataMap.put("dmoney", String.valueOf(gameInfo.getPayMoney()));
        authDataMap.put("moid", gameInfo.getPayMoid());
        authDataMap.put("os", ThreeGMQuantity.OS_NAME);
        authDataMap.put("mac", DeviceUtils.getMacAddress(ThreeGMSdkImpl.getCurrentActivity()));
        authDataMap.put("imei", DeviceUtils.getImei(ThreeGMSdkImpl.getCurrentActivity()));
        if (authorized) {
            authDataMap.put("uid", user.getUserId());
            authDataMap.put("uname", user.getUserName());
            authDataMap.put("token", user.getToken());
        }
        return appendQuery(url, authDataMap);
    }

}
