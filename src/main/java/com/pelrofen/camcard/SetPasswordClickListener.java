/*
 * Shows the activity's managed dialog 4, the set-password dialog, and returns true so the click
 * counts as handled.
 */
package com.pelrofen.camcard;

import android.preference.Preference;

/** No card holder password yet: the set-password dialog opens. */
final class SetPasswordClickListener implements Preference.OnPreferenceClickListener {
    private final BcrSettingActivity activity;

    SetPasswordClickListener(BcrSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        activity.showDialog(4);
        return true;
    }
}
