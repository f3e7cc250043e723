/*
 * Builds the encrypted statistics payload for the endpoint named by GAME_STATISTICS_PATH. It maps
 * a submit type to an event name and adds the user's name and id, with an empty "ext".
 */
package com.pelvelor.gm.net.params;

import api.ApiEndpoints;
import app.route.ApiRequest;
import com.pelvelor.gm.ThreeGMQuantity;
import com.pelvelor.gm.sdk.SessionStore;
import org.json.JSONException;
import url.UrlProvider;

@ApiRequest(
        path = ApiEndpoints.GAME_STATISTICS_PATH,
        builder = UrlProvider.class
)
public class ThirdStatisticsParams extends BaseParams {

    public ThirdStatisticsParams(String submitType) {
        buildGInfo(submitType);
    }

    private void buildGInfo(String submitType) {
        try {
            String event = "";
            // submitType must be non-null, since equals is called on it. A type that matches none
            // of the four constants leaves event as "".
            if (submitType.equals(ThreeGMQuantity.SUBMIT_TYPE_ACTIVE)) {
                event = "active";
            } else if (submitType.equals(ThreeGMQuantity.SUBMIT_TYPE_LOGIN)) {
                event = "login";
            } else if (submitType.equals(ThreeGMQuantity.SUBMIT_TYPE_REG)) {
                event = "reg";
            } else if (submitType.equals(ThreeGMQuantity.SUBMIT_TYPE_PAY)) {
                event = "pay";
            }

            // Login, reg and pay events read the current user without a null check, so a user must
            // be set. The active event and unrecognised types take the branch below instead.
            if ((!"".equals(event)) && (!submitType.equals(ThreeGMQuantity.SUBMIT_TYPE_ACTIVE))) {
                gTJson.put("uname", SessionStore.getCurrentUser().getUserName());
                gTJson.put("uid", SessionStore.getCurrentUser().getUserId());
            } else {
                // With no current user, uname and uid are sent as empty strings rather than
                // omitted.
                if (SessionStore.getCurrentUser() == null) {
                    gTJson.put("uname", "");
                    gTJson.put("uid", "");
                } else {
                    gTJson.put("uname", SessionStore.getCurrentUser().getUserName());
                    gTJson.put("uid", SessionStore.getCurrentUser().getUserId());
                }
            }
            gTJson.put("event", event);
            // "ext" is always an empty string in this payload.
            gTJson.put("ext", "");
            encryptGInfo();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
