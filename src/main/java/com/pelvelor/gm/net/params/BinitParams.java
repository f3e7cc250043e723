/*
 * Builds the encrypted payload for the endpoint named by BINIT_INDEX_PATH. It adds only the given
 * btype value to the common fields before encrypting.
 */
package com.pelvelor.gm.net.params;

import api.ApiEndpoints;
import app.route.ApiRequest;
import org.json.JSONException;
import url.UrlProvider;

@ApiRequest(
        path = ApiEndpoints.BINIT_INDEX_PATH,
        builder = UrlProvider.class
)
public class BinitParams extends BaseParams {
    public BinitParams(String types) {
        buildGInfo(types);
    }

    private void buildGInfo(String types) {
        try {
            gTJson.put("btype", types);
            encryptGInfo();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


}
