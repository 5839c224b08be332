/*
 * Runs on the UI thread after the logout task and opens the login activity with
 * is_too_many_clients set.
 */
package com.pelrofen.camcard.capture;

import android.content.Intent;

import com.pelrofen.tsapp.LoginAccountActivity;

class TooManyClientsRedirectTask implements Runnable {
    /**
     * Only the activity field of the logout task is used.
     */
    final LogoutTask activityHolder;

    TooManyClientsRedirectTask(LogoutTask activityHolder) {
        this.activityHolder = activityHolder;
    }

    public void run() {
        Intent intent = new Intent(this.activityHolder.activity, LoginAccountActivity.class);
        intent.putExtra("is_too_many_clients", true);
        // The login screen replaces the whole back stack.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        this.activityHolder.activity.startActivity(intent);
    }
}
