/*
 * On a sign-out preference click, it logs the action, opens the activity's logout confirmation
 * dialog and records event 1129.
 */
package com.pelrofen.camcard.settings;

import android.preference.Preference;

import com.pelrofen.logagent.LogAgent;
import com.pelrofen.log.LogAgent2;

class SignOutPreferenceListener implements Preference.OnPreferenceClickListener {
    final AccountBoxActivity activity;

    SignOutPreferenceListener(AccountBoxActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        LogAgent.action("OS_AccountSync", "signout", null);
        activity.showLogoutDialog();
        LogAgent2.logEvent(1129);
        // Returning true marks the click as handled.
        return true;
    }
}
