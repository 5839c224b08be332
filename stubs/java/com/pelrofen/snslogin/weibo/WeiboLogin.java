package com.pelrofen.snslogin.weibo;

import android.app.Activity;

/**
 * Stand-in for the Weibo sign-in (a sign-in service that is not rebuilt): authorize always
 * answers that Weibo is not available, so nothing is posted for the user.
 */
public class WeiboLogin {

    /** Hears how an authorization ended. */
    public interface AuthListener {
        void onComplete(String accessToken);

        void onError(String message);

        void onCancel();
    }

    public WeiboLogin(String appKey, String redirectUrl) {
    }

    public void authorize(Activity activity, AuthListener listener) {
        listener.onError("Weibo sign-in is not available");
    }
}
