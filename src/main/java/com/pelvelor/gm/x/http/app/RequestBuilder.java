package com.pelvelor.gm.x.http.app;

import app.route.ApiRequest;

import com.pelvelor.gm.x.http.BaseHttpRequest;

/**
 * Builds the url of a request whose class carries @ApiRequest.
 */
public interface RequestBuilder {
    String buildUrl(BaseHttpRequest request, ApiRequest apiRequest) throws Throwable;
}
