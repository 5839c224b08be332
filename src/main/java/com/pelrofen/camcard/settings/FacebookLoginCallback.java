/*
 * Receives the Facebook SDK login result for AccountBoxActivity: success binds the account with
 * the current token, cancel notifies the activity, and error is only logged.
 */
package com.pelrofen.camcard.settings;

import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;

class FacebookLoginCallback implements FacebookCallback<LoginResult> {
    private final AccountBoxActivity activity;

    FacebookLoginCallback(AccountBoxActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(LoginResult result) {
        // The token comes from AccessToken's current-token holder rather than from result, so the
        // SDK must have set it before onSuccess.
        String token = AccessToken.getCurrentAccessToken().getToken();
        Log.d("AccountBoxActivity", "Facebook token = " + token);
        activity.bindThirdPart("facebook", token, activity);
    }

    @Override
    public void onCancel() {
        Log.d("AccountBoxActivity", "login with Facebook ..canceled");
        activity.onLoginCancelled();
    }

    @Override
    public void onError(FacebookException error) {
        // The activity is not told about errors, so its cancel handling does not run here.
        Log.e("AccountBoxActivity", error.toString());
        error.printStackTrace();
    }
}
