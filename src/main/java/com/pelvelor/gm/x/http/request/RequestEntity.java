package com.pelvelor.gm.x.http.request;

/**
 * The request about to be sent, as BodyParser.onRequest is handed it (the one parser here,
 * ApiResponseParser, reads nothing from it).
 */
public class RequestEntity {
}
