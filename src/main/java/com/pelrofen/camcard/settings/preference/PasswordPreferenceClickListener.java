/*
 * Click handler for the password preference that branches on whether Util.isAnonymousUser reports
 * the current context as anonymous.
 */
package com.pelrofen.camcard.settings.preference;

import android.preference.Preference;

import com.pelrofen.camcard.Util;

class PasswordPreferenceClickListener implements Preference.OnPreferenceClickListener {
    final PasswordDialogPreference preference;

    PasswordPreferenceClickListener(PasswordDialogPreference passwordDialogPreference) {
        this.preference = passwordDialogPreference;
    }

    @Override
    public boolean onPreferenceClick(Preference clickedPreference) {
        // Anonymous users are sent to startLoginActivity, and everyone else gets
        // showLoginRequiredTip. Both branches consume the click.
        if (Util.isAnonymousUser(preference.getContext())) {
            preference.startLoginActivity();
        } else {
            preference.showLoginRequiredTip();
        }
        return true;
    }
}
