package com.pelvelor.gm.net.params;

import app.route.ApiRequest;
import url.UrlProvider;

/**
 * Asks for this device's guest account; the device id is among the common fields.
 */
@ApiRequest(
        path = "yk/visiterreg",
        builder = UrlProvider.class
)
public class UserInfoParams extends BaseParams {
    public UserInfoParams() {
        encryptGInfo();
    }
}
