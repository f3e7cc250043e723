/*
 * Builds the shared request payload for the request classes that extend it. The constructor fills
 * a JSON object with session, app and device fields, each subclass adds its own fields to that
 * object, and then calls encryptGInfo to replace the object with one ciphertext string. getGInfo
 * serialises whatever JSON is present, so it has to be read before encryption clears the object.
 * Subclasses in the package work on the package-private fields directly.
 */
package com.pelvelor.gm.net.params;

import android.text.TextUtils;

import com.pelvelor.gm.ThreeGMQuantity;
import com.pelvelor.gm.sdk.SessionStore;
import com.pelvelor.gm.sdk.ThreeGMSdkImpl;
import com.pelvelor.gm.x.http.BaseHttpRequest;
import com.pelvelor.gm.x.utils.ConfigUtils;
import com.pelvelor.gm.x.utils.LocaleUtils;
import com.pelvelor.gm.x.utils.base.DeviceUtils;
import crypto.Encryptor;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseParams extends BaseHttpRequest {
    /**
     * Working JSON payload, filled by buildCommon and the subclass builders; null once
     * encryptGInfo has run.
     */
    JSONObject gTJson = null;
    /**
     * Ciphertext produced by encryptGInfo; null until then.
     */
    String izXki = null;

    /**
     * Subclass constructors call this implicitly first, so gTJson already holds the common fields
     * when they add theirs.
     */
    BaseParams() {
        buildCommon();
    }

    private void buildCommon() {
        gTJson = new JSONObject();
        try {
            gTJson.put("pid", SessionStore.getPtId());
            gTJson.put("gid", SessionStore.getGameId());
            gTJson.put("refer", SessionStore.getSdkRefer());
            gTJson.put("version", ConfigUtils.getVersionName(ThreeGMSdkImpl.getAppContext().getPackageName()));
            gTJson.put("sdkver", ThreeGMQuantity.SDK_VERSION);
            // Unix time in whole seconds, sent as a string: 1700000000123 ms becomes "1700000000".
            gTJson.put("time", String.valueOf(System.currentTimeMillis() / 1000));
            gTJson.put("duid", SessionStore.getDeviceId());
            gTJson.put("mac", DeviceUtils.getMacAddress(ThreeGMSdkImpl.getAppContext()));
            gTJson.put("imei", DeviceUtils.getImei(ThreeGMSdkImpl.getAppContext()));
            // "idfa" and "idfv" are always sent as empty strings.
            gTJson.put("idfa", "");
            gTJson.put("language", LocaleUtils.getLanguage());
            gTJson.put("idfv", "");
            gTJson.put("adid", SessionStore.getAdvertisingId());
            // A null or empty session secret is sent as an empty string, so the key is always
            // present.
            gTJson.put("gsy", TextUtils.isEmpty(SessionStore.getSessionSecret()) ? "" : SessionStore.getSessionSecret());
        } catch (JSONException e) {
            // On a JSON error the fields put so far stay, and the object is still used by the
            // subclass.
            e.printStackTrace();
        }
    }

    // Only the encrypted form is kept; the plain parameters are dropped.
    void encryptGInfo() {
        // The plaintext comes from getGInfo, so a subclass override decides exactly what gets
        // encrypted.
        izXki = Encryptor.encryptCbc(SessionStore.getCipherKey(), SessionStore.getCipherIv(), getGInfo());
        gTJson = null;
    }

    String getGInfo() {
        // After encryption this returns an empty string rather than failing.
        if (gTJson == null) {
            return "";
        }
        return gTJson.toString();
    }
}
