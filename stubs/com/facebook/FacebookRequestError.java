// Stand-in for the Facebook Android SDK (sign-in service): com.facebook.FacebookRequestError,
// the error a GraphResponse carries.
package com.facebook;

public final class FacebookRequestError {
    private final int errorCode;
    private final String errorMessage;

    FacebookRequestError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    @Override
    public String toString() {
        return "{HttpStatus: 400, errorCode: " + errorCode + ", errorMessage: " + errorMessage + "}";
    }
}
