/*
 * Relays Facebook login results to a ThirdLoginCallback. On success it passes the current access
 * token with the provider name "facebook" and the auth id fixed at construction. A cancel is
 * forwarded, and errors are only logged.
 */
package com.pelrofen.camcard.thirdpartlogin;

import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;

final class FacebookLoginCallback implements FacebookCallback<LoginResult> {
    final ThirdLoginCallback listener;
    final String accountId;

    FacebookLoginCallback(ThirdLoginCallback listener, String accountId) {
        this.listener = listener;
        this.accountId = accountId;
    }

    @Override
    public void onSuccess(LoginResult loginResult) {
        // The token comes from the SDK's current AccessToken, not from loginResult.
        String authToken = AccessToken.getCurrentAccessToken().getToken();

        listener.onTokenReceived("facebook", authToken, accountId);
        Log.d("OauthLoginFaceBook", "Facebook token received");
    }


    @Override
    public void onCancel() {
        Log.d("OauthLoginFaceBook", "login with Facebook ..canceled");
        listener.onLoginCancelled();
    }

    @Override
    public void onError(FacebookException e) {
        Log.e("OauthLoginFaceBook", e.toString());
        e.printStackTrace();
    }

}
