/*
 * Holds process-wide Facebook and Google sign-in objects in static fields. createCallbackManager
 * must run before registerFacebookCallback, since registration uses whichever manager was created
 * last; each call replaces the previous one. createGoogleClient builds a client that asks for
 * email and an ID token and is bound to the activity's lifecycle. logOutFacebook clears the
 * Facebook SDK login.
 */
package com.pelrofen.camcard.thirdpartlogin;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import com.facebook.CallbackManager;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.login.LoginManager;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.GoogleApiClient;
import com.pelrofen.camcard.BcrApplication;

/**
 * 三方登录管理
 */
public class OauthLoginManager {

    private static CallbackManager callbackManager;
    private static GoogleApiClient googleClient;

    public static CallbackManager createCallbackManager(String deviceId) {
        // Create a callbackManager to handle the login responses.
        callbackManager = new CallbackManagerImpl();
        return callbackManager;
    }

    public static GoogleApiClient createGoogleClient(Activity context, GoogleApiClient.OnConnectionFailedListener listener) {
        GoogleSignInOptions.Builder builder = new GoogleSignInOptions.Builder(
                GoogleSignInOptions.DEFAULT_SIGN_IN);
        builder.requestEmail();
        BcrApplication app = (BcrApplication) BcrApplication.getAppInstance();
        // The string from getNullString is passed to requestIdToken as the server client id.
        String authId = app.getNullString();
        builder.requestIdToken(authId);
        GoogleSignInOptions signInOptions = builder.build();

        GoogleApiClient.Builder googleAPiBuilder = new GoogleApiClient.Builder(context);
        // enableAutoManage needs a FragmentActivity, so passing any other Activity throws
        // ClassCastException here.
        googleAPiBuilder.enableAutoManage((FragmentActivity) context, listener);
        googleAPiBuilder.addApi(Auth.GOOGLE_SIGN_IN_API, signInOptions);
        googleClient = googleAPiBuilder.build();
        return googleClient;
    }

    public static void registerFacebookCallback(LoginButton loginButton,
                                                ThirdLoginCallback callback) {
        BcrApplication app = (BcrApplication) BcrApplication.getAppInstance();
        // The Facebook auth id is read once at registration and stays fixed in the callback.
        String authId = app.getAuthId("facebook");
        loginButton.registerCallback(callbackManager,
                new FacebookLoginCallback(callback, authId));
    }

    public static void logOutFacebook() {
        LoginManager.getInstance().logOut();
    }
}
