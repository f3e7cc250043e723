package com.pelvelor.gm.net.params;

import app.route.ApiRequest;
import com.pelvelor.gm.sdk.user.UserAccount;

import org.json.JSONException;
import url.UrlProvider;

@ApiRequest(
        path = "bind/visiter",
        builder = UrlProvider.class
)
public class BindVisitorParams extends BaseParams {

    public BindVisitorParams(String k, String bdata, UserAccount account) {
        buildGInfo(k, bdata, account);
    }

    private void buildGInfo(String k, String bdata, UserAccount user) {
        try {
            if (user != null) {
                gTJson.put("uname", user.getUserName());
                gTJson.put("token", user.getToken());
            }
            gTJson.put("btype", k);
            gTJson.put("bdata", bdata);
            encryptGInfo();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
