// Stand-in for Google Play services sign-in: com.google.android.gms.auth.api.signin.GoogleSignInClient.
// getSignInIntent names the sign-in screen; no such screen exists here, so the host hands the
// activity result back itself (GoogleSignIn.getSignedInAccountFromIntent then decides).
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {
    static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    GoogleSignInClient() {
    }

    public Intent getSignInIntent() {
        return new Intent(ACTION_SIGN_IN);
    }

    /**
     * Forgets the last signed-in account; the account set for tests stays.
     */
    public Task<Void> signOut() {
        GoogleSignIn.lastSignedInAccount = null;
        return new Task<>();
    }
}
