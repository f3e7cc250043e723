// Stand-in for Google Play services sign-in: com.google.android.gms.auth.api.signin.GoogleSignIn.
// There is no Google account unless a caller (a test, the example) sets one with setTestAccount.
// The sign-in result then makes it the last signed-in account; without one the sign-in fails.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;

public final class GoogleSignIn {
    private static volatile GoogleSignInAccount testAccount;
    static volatile GoogleSignInAccount lastSignedInAccount;

    private GoogleSignIn() {
    }

    /**
     * The account the stand-in sign-in picks; null (the default) means none.
     */
    public static void setTestAccount(GoogleSignInAccount account) {
        testAccount = account;
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        GoogleSignInAccount account = testAccount;
        if (account != null) {
            lastSignedInAccount = account;
        }
        return new Task<>(account != null);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return lastSignedInAccount;
    }
}
