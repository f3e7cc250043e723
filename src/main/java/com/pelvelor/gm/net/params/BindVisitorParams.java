/*
 * Builds the encrypted payload for the visitor-bind endpoint named in the annotation. It adds the
 * bind type and bind data to the common fields, plus the account's name and token when an account
 * is given.
 */
package com.pelvelor.gm.net.params;

import api.ApiEndpoints;
import app.route.ApiRequest;
import com.pelvelor.gm.sdk.user.UserAccount;

import org.json.JSONException;
import url.UrlProvider;

@ApiRequest(
        path = ApiEndpoints.VISITOR_BIND_PATH,
        builder = UrlProvider.class
)
public class BindVisitorParams extends BaseParams {

    public BindVisitorParams(String btype, String bdata, UserAccount account) {
        buildGInfo(btype, bdata, account);
    }

    private void buildGInfo(String btype, String bdata, UserAccount user) {
        try {
            // With a null account the uname and token keys are left out entirely rather than sent
            // empty.
            if (user != null) {
                gTJson.put("uname", user.getUserName());
                gTJson.put("token", user.getToken());
            }
            gTJson.put("btype", btype);
            gTJson.put("bdata", bdata);
            encryptGInfo();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
