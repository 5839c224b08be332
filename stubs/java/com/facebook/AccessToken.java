// Stand-in for the Facebook SDK's AccessToken (the SDK is not served): there is never a logged-in token.
package com.facebook;

public class AccessToken {
    private String token;

    public static AccessToken getCurrentAccessToken() {
        return null;
    }

    public String getToken() {
        return token;
    }
}
