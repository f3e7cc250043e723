/*
 * Copies every entry of the game's ThreeGMSubmitData, as toHash gives them, into gTJson for the
 * GAME_EVENT_PATH call, then calls encryptGInfo.
 */
package com.pelvelor.gm.net.params;

import api.ApiEndpoints;
import app.route.ApiRequest;
import com.pelvelor.gm.param.ThreeGMSubmitData;

import java.util.Map;

import org.json.JSONException;
import url.UrlProvider;

@ApiRequest(
        path = ApiEndpoints.GAME_EVENT_PATH,
        builder = UrlProvider.class
)
public class SubmitParams extends BaseParams {

    public SubmitParams(ThreeGMSubmitData data) {
        buildGInfo(data);
    }

    private void buildGInfo(ThreeGMSubmitData data) {
        try {
            for (Map.Entry<String, String> entry : data.toHash().entrySet()) {
                // put replaces any value gTJson already holds under the same key.
                gTJson.put(entry.getKey(), entry.getValue());
            }
            encryptGInfo();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
