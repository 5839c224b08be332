/*
 * Runs after a successful login from the check-state screen. It logs an event and clears the
 * first-launch guide preference if it is set. It then either finishes the screen or starts fast
 * card creation. A failed login does nothing.
 */
package com.pelrofen.tsapp;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.pelrofen.camcard.capture.LoginAccountFragment;
import com.pelrofen.log.LogAgent2;

import app.cloud.AppConfig;

class FirstLaunchGuideCallback implements LoginAccountFragment.LoginResultListener {
    final CheckStateActivity activity;
    FirstLaunchGuideCallback(CheckStateActivity act) {
        activity = act;
    }
    @Override
    public void onLoginSucceeded() {
        LogAgent2.logEvent(101213);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // Reading the flag first skips the commit when it is already false or absent.
        if (prefs.getBoolean("setting_first_lauching_guide", false)) {
            prefs.edit().putBoolean("setting_first_lauching_guide", false).commit();
        }
        // Any exception from finishing or starting the next screen is only printed, so it never
        // leaves this callback.
        try {
            if (activity.finishWhenDone) {
                activity.finish();
            } else {
                // The new account goes on to create its card; the last argument (the save menu)
                // is true only for the international version.
                if (AppConfig.getInstance().isInternationalVersion()) {
                    LoginAccountFragment.startFastCreateMyCard(activity, false, true);
                } else {
                    LoginAccountFragment.startFastCreateMyCard(activity, false, false);
                }
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }
    @Override
    public void onLoginFailed() {
    }
}
