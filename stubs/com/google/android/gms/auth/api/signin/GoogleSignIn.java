// Stand-in for Google Play services sign-in: com.google.android.gms.auth.api.signin.GoogleSignIn.
// There is no Google account unless a caller (a test, the example) sets one with setTestAccount.
// The sign-in result then yields that account (and it becomes the last signed-in account);
// without one the result is a failed Task and nobody is signed in.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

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
        return new GoogleSignInClient(options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        GoogleSignInAccount account = testAccount;
        if (account == null) {
            return Tasks.forException(new Exception("12501: no Google account signed in"));
        }
        lastSignedInAccount = account;
        return Tasks.forResult(account);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return lastSignedInAccount;
    }
}
