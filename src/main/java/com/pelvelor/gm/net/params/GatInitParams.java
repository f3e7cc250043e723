/*
 * Builds the encrypted payload for the pre-init endpoint. The caller's map is nested under "ext",
 * and getGInfo is overridden so the common device id is removed just before encryption.
 */
package com.pelvelor.gm.net.params;

import api.ApiEndpoints;
import app.route.ApiRequest;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import url.UrlProvider;

@ApiRequest(
        path = ApiEndpoints.PRE_INIT_PATH,
        builder = UrlProvider.class
)
public class GatInitParams extends BaseParams {
    public GatInitParams(Map<String, Object> ext) {
        buildGInfo(ext);
    }

    private void buildGInfo(Map<String, Object> ext) {
        try {
            // The map becomes a nested JSON object, so its entries cannot overwrite the common
            // top-level keys.
            gTJson.put("ext", new JSONObject(ext));
            encryptGInfo();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // This request is sent without the device id.
    @Override
    String getGInfo() {
        if (gTJson == null) {
            return "";
        }
        // The key is removed from gTJson itself, and encryptGInfo drops that object right
        // afterwards.
        if (gTJson.has("duid")) {
            gTJson.remove("duid");
        }
        return gTJson.toString();
    }
}
