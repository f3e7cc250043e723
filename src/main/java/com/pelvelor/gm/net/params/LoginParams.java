package com.pelvelor.gm.net.params;

import app.route.ApiRequest;
import org.json.JSONException;
import url.UrlProvider;

@ApiRequest(
        path = "user/login",
        builder = UrlProvider.class
)
public class LoginParams extends BaseParams {
    public LoginParams(String userName, String password) {
        buildGInfo(userName, password);
    }

    private void buildGInfo(String userName, String password) {
        try {
            gTJson.put("uname", userName);
            gTJson.put("upwd", password);
            encryptGInfo();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
