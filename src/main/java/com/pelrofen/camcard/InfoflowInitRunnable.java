/*
 * Runs the privacy-setting sync for a user once per pending init: when the application's
 * initPending flag is set, it clears the flag and calls PrivacySettingSyncThread.run directly, so
 * the sync executes on this runnable's own thread.
 */
package com.pelrofen.camcard;

import android.content.SharedPreferences;

class InfoflowInitRunnable implements Runnable {
    final KickoffBroadcastReceiver receiver;
    final String userId;
    final SharedPreferences prefs;

    InfoflowInitRunnable(KickoffBroadcastReceiver kickoffReceiver, String str, SharedPreferences sharedPreferences) {
        this.receiver = kickoffReceiver;
        this.userId = str;
        this.prefs = sharedPreferences;
    }

    public void run() {
        BcrApplication application = receiver.app;
        if (application.initPending) {
            application.initPending = false;
            new PrivacySettingSyncThread(userId, prefs, application).run();
        }
    }
}
