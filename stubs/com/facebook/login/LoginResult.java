// Stand-in for the Facebook Android SDK (sign-in service): com.facebook.login.LoginResult.
package com.facebook.login;

/**
 * The project reads nothing from it (the token is AccessToken.getCurrentAccessToken()).
 */
public class LoginResult {
}
