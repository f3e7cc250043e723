package com.pelvelor.gm.x.http.app;

import com.pelvelor.gm.x.http.request.RequestEntity;

import java.lang.reflect.Type;

/**
 * Turns a response body into the result type that names it with @ResponseParser.
 */
public interface BodyParser {
    /**
     * Called before the request is sent.
     */
    void onRequest(RequestEntity request) throws Throwable;

    /**
     * @param type        the callback's result type
     * @param resultClass its class
     * @param body        the response body
     */
    Object parse(Type type, Class<?> resultClass, String body) throws Throwable;
}
