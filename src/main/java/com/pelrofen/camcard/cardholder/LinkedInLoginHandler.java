package com.pelrofen.camcard.cardholder;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.pelrofen.camcard.StringIds;

/**
 * The LinkedIn login screen's main-thread answer to the sign-in page request: the page opens in
 * the screen's web view; without one the screen tells that the sign-in failed and closes.
 */
class LinkedInLoginHandler extends Handler {
    private final LinkedInLogin activity;

    LinkedInLoginHandler(LinkedInLogin activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.obj == null) {
            activity.removeDialog(1);
            activity.showToast(activity.getString(StringIds.linkedInAuthFailed));
            activity.finish();
        } else {
            activity.webView.loadUrl((String) msg.obj);
        }
    }
}
