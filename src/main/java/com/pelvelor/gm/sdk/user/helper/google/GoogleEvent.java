/*
 * Carries a Google sign-in outcome to EventBus listeners: ACTION_ERROR with a message, or
 * ACTION_PROFILE with a GoogleProfile. The code values 2 and 3 match FbEvent's error and profile
 * codes.
 */
package com.pelvelor.gm.sdk.user.helper.google;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleEvent {
    public final static int ACTION_ERROR = 2;

    public final static int ACTION_PROFILE = 3;
    private int actionType = 0;
    private GoogleProfile profile;
    private String msg;

    public int getActionType() {
        return actionType;
    }

    public GoogleProfile getProfile() {
        return profile;
    }

    public String getMsg() {
        return msg;
    }

    /**
     * Always writes actionType. It adds msg only when the message is non-empty and adds the
     * profile as a nested JSON string. On JSONException it falls back to Object.toString.
     */
    @Override
    public String toString() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("actionType", actionType);
            if (!TextUtils.isEmpty(msg)) {
                jsonObject.put("msg", msg);
            }
            if (null != profile) {
                jsonObject.put("googleProfile", profile.toString());
            }
            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return super.toString();
    }

    GoogleEvent(int actionType) {
        this.actionType = actionType;
    }

    GoogleEvent(int actionType, String msg) {
        this.actionType = actionType;
        this.msg = msg;
    }

    GoogleEvent(int actionType, GoogleProfile profile) {
        this.actionType = actionType;
        this.profile = profile;
    }
}
