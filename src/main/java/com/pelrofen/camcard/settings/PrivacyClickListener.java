/*
 * Clears the activity's initialized flag on click and returns false, so the preference's default
 * click handling still runs.
 */
package com.pelrofen.camcard.settings;

import android.preference.Preference;

class PrivacyClickListener implements Preference.OnPreferenceClickListener
{
    final PrivacySettingActivity activity;

    PrivacyClickListener(PrivacySettingActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceClick(Preference preference)
    {
        activity.initialized = false;
        return false;
    }
}
