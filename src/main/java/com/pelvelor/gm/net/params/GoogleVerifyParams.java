/*
 * Builds the encrypted payload for the endpoint named by GOOGLE_ANSWER_PATH from a verify value, a
 * uuid and a token added to the common fields.
 */
package com.pelvelor.gm.net.params;

import api.ApiEndpoints;
import app.route.ApiRequest;
import org.json.JSONException;
import url.UrlProvider;

@ApiRequest(
        path = ApiEndpoints.GOOGLE_ANSWER_PATH,
        builder = UrlProvider.class
)
public class GoogleVerifyParams extends BaseParams {
    public GoogleVerifyParams(String verify, String uuid, String token) {
        buildGInfo(verify, uuid, token);
    }

    private void buildGInfo(String verify, String uuid, String token) {
        try {
            gTJson.put("verify", verify);
            gTJson.put("uuid", uuid);
            // The token argument is sent under the key "signature", not "token".
            gTJson.put("signature", token);
            encryptGInfo();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
