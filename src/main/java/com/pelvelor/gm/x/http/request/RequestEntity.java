package com.pelvelor.gm.x.http.request;

import com.pelvelor.gm.x.http.BaseHttpRequest;

/**
 * The request about to be sent, as a BodyParser sees it.
 */
public class RequestEntity {
    private final String url;
    private final BaseHttpRequest request;

    public RequestEntity(String url, BaseHttpRequest request) {
        this.url = url;
        this.request = request;
    }

    public String getUrl() {
        return url;
    }

    public BaseHttpRequest getRequest() {
        return request;
    }
}
