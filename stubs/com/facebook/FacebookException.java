// Stand-in for the Facebook Android SDK (sign-in service): com.facebook.FacebookException.
package com.facebook;

public class FacebookException extends RuntimeException {
}
