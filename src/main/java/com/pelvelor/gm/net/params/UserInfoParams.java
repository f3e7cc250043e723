package com.pelvelor.gm.net.params;

import api.ApiEndpoints;
import app.route.ApiRequest;
import url.UrlProvider;

/**
 * Asks for this device's guest account; the device id is among the common fields.
 */
@ApiRequest(
        path = ApiEndpoints.VISITOR_REG_PATH,
        builder = UrlProvider.class
)
public class UserInfoParams extends BaseParams {
    public UserInfoParams() {
        encryptGInfo();
    }
}
