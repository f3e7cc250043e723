package com.pelvelor.gm.x.http.app;

import android.text.TextUtils;

import app.route.ApiRequest;

import com.pelvelor.gm.x.http.BaseHttpRequest;

/**
 * The annotation's url when it has one, otherwise its host and path joined by a slash.
 */
public class DefaultRequestBuilder implements RequestBuilder {

    @Override
    public String buildUrl(BaseHttpRequest request, ApiRequest apiRequest) throws Throwable {
        if (!TextUtils.isEmpty(apiRequest.url())) {
            return apiRequest.url();
        }
        return apiRequest.host() + "/" + apiRequest.path();
    }
}
