/*
 * Carries one Facebook outcome from FacebookHelper to EventBus listeners: an ACTION_ code plus an
 * optional message or FbProfile, depending on which package-private constructor was used.
 */
package com.pelvelor.gm.sdk.user.helper.fb;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class FbEvent {

    public final static int ACTION_CANCEL = 1;
    public final static int ACTION_ERROR = 2;
    public final static int ACTION_PROFILE = 3;
    public final static int ACTION_LOGOUT = 4;
    public final static int ACTION_GRAPH_ERROR = 5;

    /**
     * Every constructor overwrites this default.
     */
    private int actionType = 0;
    private FbProfile profile = null;
    private String msg = null;

    FbEvent(int actionType) {
        this.actionType = actionType;
    }

    public int getActionType() {
        return actionType;
    }

    public FbProfile getProfile() {
        return profile;
    }

    public String getMsg() {
        return msg;
    }

    /**
     * Builds JSON that always holds actionType, holds msg only when it is non-empty, and holds the
     * profile as a nested JSON string, for example {"actionType":2,"msg":"..."}. If a
     * JSONException occurs it falls back to Object.toString.
     */
    @Override
    public String toString() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("actionType", actionType);
            if (!TextUtils.isEmpty(msg)) {
                jsonObject.put("msg", msg);
            }
            if (null!=profile) {
                jsonObject.put("fbProfile", profile.toString());
            }
            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return super.toString();
    }

    FbEvent(int actionType, String msg) {
        this.actionType = actionType;
        this.msg = msg;
    }

    FbEvent(int actionType, FbProfile profile) {
        this.actionType = actionType;
        this.profile = profile;
    }
}
