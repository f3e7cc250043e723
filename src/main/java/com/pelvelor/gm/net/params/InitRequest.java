package com.pelvelor.gm.net.params;

import app.route.ApiRequest;
import url.UrlProvider;

@ApiRequest(
        path = "gatinit/index",
        builder = UrlProvider.class
)
public class InitRequest extends BaseParams {
    public InitRequest() {
        encryptGInfo();
    }
}
