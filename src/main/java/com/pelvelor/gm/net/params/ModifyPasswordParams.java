/*
 * Builds the encrypted payload for the password-change endpoint. It sends the user name, the old
 * password under "old_upwd" and the new one under "upwd".
 */
package com.pelvelor.gm.net.params;

import api.ApiEndpoints;
import app.route.ApiRequest;
import org.json.JSONException;
import url.UrlProvider;

@ApiRequest(
        path = ApiEndpoints.USER_MODIFY_PWD_PATH,
        builder = UrlProvider.class
)
public class ModifyPasswordParams extends BaseParams {
    public ModifyPasswordParams(String userName, String oldPwd, String newPwd) {
        buildGInfo(userName, oldPwd, newPwd);
    }

    private void buildGInfo(String userName, String oldPwd, String newPwd) {
        try {
            gTJson.put("uname", userName);
            gTJson.put("old_upwd", oldPwd);
            // The new password uses the same "upwd" key that the login and registration payloads
            // use.
            gTJson.put("upwd", newPwd);
            encryptGInfo();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
