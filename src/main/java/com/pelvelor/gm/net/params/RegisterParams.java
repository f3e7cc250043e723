/*
 * Builds the encrypted payload for the user-registration endpoint. Its fields match those of
 * LoginParams, and only the endpoint in the annotation differs.
 */
package com.pelvelor.gm.net.params;

import api.ApiEndpoints;
import app.route.ApiRequest;
import org.json.JSONException;
import url.UrlProvider;

@ApiRequest(
        path = ApiEndpoints.USER_REG_PATH,
        builder = UrlProvider.class
)
public class RegisterParams extends BaseParams {
    public RegisterParams(String userName, String password) {
        buildGInfo(userName, password);
    }

    private void buildGInfo(String userName, String password) {
        try {
            // The keys "uname" and "upwd" are the same ones the login payload uses.
            gTJson.put("uname", userName);
            gTJson.put("upwd", password);
            encryptGInfo();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
