package com.pelrofen.camcard.thirdpartlogin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.api.GoogleApiClient;
import com.pelrofen.tianshu.base.BindThirdResult;

/**
 * The third-party login of a login screen (Google, Facebook, LinkedIn) on top of OauthLoginHelper,
 * reporting to the screen's own listener.
 */
public class ThirdPartyLoginHelper extends OauthLoginHelper {
    static final int REQUEST_GOOGLE_SIGN_IN = 1629;
    private ThirdPartyLoginListener guideListener;

    public ThirdPartyLoginHelper(Activity activity) {
        super(activity);
    }

    /** Sets up Google (when Play services are there) and the Facebook button. */
    public void init(boolean gmsInstalled, GoogleApiClient.OnConnectionFailedListener connectionListener,
                     LoginButton facebookButton, ThirdPartyLoginCallback callback) {
        initLogin(gmsInstalled, connectionListener, facebookButton, new ScreenCallback(callback, null));
    }

    public void bindFacebookButton(LoginButton facebookButton, ThirdPartyLoginListener listener) {
        guideListener = listener;
        initLogin(false, null, facebookButton, new ScreenCallback(null, listener));
    }

    /** Starts the Google sign-in screen; without one the login fails at once. */
    public void startGoogleLogin(Fragment fragment, String pageName) {
        Intent intent = Auth.GoogleSignInApi.getSignInIntent(OauthLoginManager.createGoogleClient(activity, null));
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            fragment.startActivityForResult(intent, REQUEST_GOOGLE_SIGN_IN);
        } else if (guideListener != null) {
            guideListener.onLoginFailed();
        }
    }

    public void handleSignInResult(Intent data) {
        onGoogleSignInResult(data);
    }

    public void loginWithLinkedin(String accessToken) {
        onLinkedinToken(accessToken);
    }

    /** The Facebook button no longer reports to this screen. */
    public void release(LoginButton facebookButton) {
        facebookButton.unregisterCallback(getCallbackManager());
    }

    /** Keeps the account, names and picture of a third-party login. */
    public static void handleBindResult(Context context, BindThirdResult result) {
        saveLoginResult(context, result);
    }

    /** Ends a Facebook session left from an earlier login, so the next one starts anew. */
    public static void clearLoginState() {
        OauthLoginManager.logOutFacebook();
    }

    /** Hands the OauthLoginHelper events to the screen's listener, whichever kind it has. */
    static class ScreenCallback implements ThirdLoginCallback {
        final ThirdPartyLoginCallback callback;
        final ThirdPartyLoginListener listener;

        ScreenCallback(ThirdPartyLoginCallback callback, ThirdPartyLoginListener listener) {
            this.callback = callback;
            this.listener = listener;
        }

        @Override
        public void onTokenReceived(String third, String token, String authId) {
            if (callback != null) {
                callback.startLogin(third, token, authId);
            }
            if (listener != null) {
                listener.onAuthorized(third, token, authId);
            }
        }

        @Override
        public void onLoginCancelled() {
            if (callback != null) {
                callback.onCancelled();
                callback.onAuthCancel();
            }
            if (listener != null) {
                listener.onLoginCancelled();
            }
        }

        @Override
        public void onBindResult(BindThirdResult result) {
            if (callback != null) {
                callback.onBindResult(result);
            }
            if (listener != null) {
                listener.onBindResult(result);
            }
        }
    }
}
