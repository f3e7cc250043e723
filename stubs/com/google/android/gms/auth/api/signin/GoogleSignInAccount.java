// Stand-in for Google Play services sign-in: com.google.android.gms.auth.api.signin.GoogleSignInAccount.
// Built by a caller (a test, the example) and handed to GoogleSignIn.setTestAccount.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    private final String id;
    private final String email;
    private final String displayName;
    private final String familyName;

    public GoogleSignInAccount(String id, String email, String displayName, String familyName) {
        this.id = id;
        this.email = email;
        this.displayName = displayName;
        this.familyName = familyName;
    }

    public String getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getFamilyName() {
        return familyName;
    }
}
