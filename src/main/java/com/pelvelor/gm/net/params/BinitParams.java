package com.pelvelor.gm.net.params;

import app.route.ApiRequest;
import org.json.JSONException;
import url.UrlProvider;

@ApiRequest(
        path = "binit/index",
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
