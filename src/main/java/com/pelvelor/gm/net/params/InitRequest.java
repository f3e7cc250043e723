/*
 * Parameters for the INIT_INDEX_PATH call; the constructor adds no fields before encryptGInfo.
 */
package com.pelvelor.gm.net.params;

import api.ApiEndpoints;
import app.route.ApiRequest;
import url.UrlProvider;

@ApiRequest(
        path = ApiEndpoints.INIT_INDEX_PATH,
        builder = UrlProvider.class
)
public class InitRequest extends BaseParams {
    public InitRequest() {
        encryptGInfo();
    }
}
