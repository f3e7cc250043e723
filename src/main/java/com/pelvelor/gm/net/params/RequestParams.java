/*
 * Fills gTJson for the ORDER_SEARCH_PATH call with the logged-in user's uid, uname and token, when
 * there is such a user, and with the session's pay moid, then calls encryptGInfo.
 */
package com.pelvelor.gm.net.params;

import api.ApiEndpoints;
import app.route.ApiRequest;
import com.pelvelor.gm.sdk.SessionStore;
import com.pelvelor.gm.sdk.user.UserAccount;

import org.json.JSONException;
import url.UrlProvider;

/**
 * Looks up the last order (its moid is kept as the session's phone number by PayFlow).
 */
@ApiRequest(
        path = ApiEndpoints.ORDER_SEARCH_PATH,
        builder = UrlProvider.class
)
public class RequestParams extends BaseParams {

    public RequestParams() {
        buildGInfo();
    }

    private void buildGInfo() {
        try {
            UserAccount user = SessionStore.getCurrentUser();
            if (user != null) {
                gTJson.put("uid", user.getUserId());
                gTJson.put("uname", user.getUserName());
                gTJson.put("token", user.getToken());
            }
            gTJson.put("moid", SessionStore.getPayMoid());
            // Called after the last put; a JSONException from any put skips it, and the exception
            // is only printed.
            encryptGInfo();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
