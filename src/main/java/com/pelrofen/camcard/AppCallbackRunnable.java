/*
 * Posted to the UI thread by PrivacySettingSyncThread to tell the current activity, cast to
 * BcrApplication.ActionCallback, that the sync has finished.
 */
package com.pelrofen.camcard;

import android.app.Activity;

class AppCallbackRunnable implements Runnable {
    final Activity activity;

    AppCallbackRunnable(PrivacySettingSyncThread privacySettingSyncThread, Activity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        ((BcrApplication.ActionCallback) this.activity).onDone();
    }
}
