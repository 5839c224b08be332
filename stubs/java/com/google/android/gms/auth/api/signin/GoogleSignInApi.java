// Stand-in for Google Play services' GoogleSignInApi (Google sign-in is not served): the sign-in screen is
// the Play services one, which is absent here, so every result reads as failed.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;

public class GoogleSignInApi {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    /** Play services' status code for a sign-in that could not be done. */
    public static final int SIGN_IN_FAILED = 12500;

    public Intent getSignInIntent(GoogleApiClient client) {
        return new Intent(ACTION_SIGN_IN);
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        return new GoogleSignInResult(null, new Status(SIGN_IN_FAILED, "Google sign-in is not available"));
    }
}
