package com.pelrofen.camcard;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

/**
 * Opens a chat from its notification over the screen on top, when the notice is for the account
 * that is signed in now.
 */
class ChatNotificationRunnable implements Runnable {
    final BcrApplication app;
    final String accountUid;
    final Intent intent;

    ChatNotificationRunnable(BcrApplication app, String accountUid, Intent intent) {
        this.app = app;
        this.accountUid = accountUid;
        this.intent = intent;
    }

    @Override
    public void run() {
        Activity activity = app.mCurrentActivity;
        if (activity != null && TextUtils.equals(accountUid, app.getAccountId())) {
            activity.startActivity(intent);
        }
    }
}
