// Stand-in for the Facebook Android SDK (sign-in service): com.facebook.HttpMethod.
package com.facebook;

public enum HttpMethod {
    DELETE
}
