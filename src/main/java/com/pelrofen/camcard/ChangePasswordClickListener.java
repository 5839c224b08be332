package com.pelrofen.camcard;

import android.preference.Preference;

/** A card holder password is set: the old one is asked for first. */
final class ChangePasswordClickListener implements Preference.OnPreferenceClickListener {
    private final BcrSettingActivity activity;

    ChangePasswordClickListener(BcrSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        activity.showDialog(5);
        return true;
    }
}
