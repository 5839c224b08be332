// Stand-in for Google Play services' GoogleSignInAccount (Google sign-in is not served).
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    private String idToken;

    public String getIdToken() {
        return idToken;
    }
}
