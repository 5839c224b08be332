/*
 * Opens the about screen when its settings entry is tapped.
 */
package com.pelrofen.camcard;

import android.content.Intent;
import android.preference.Preference;

import com.pelrofen.camcard.settings.AboutDialogActivity;

/** Opens the about screen (version and links). */
final class AboutClickListener implements Preference.OnPreferenceClickListener {
    private final BcrSettingActivity activity;

    AboutClickListener(BcrSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        activity.startActivity(new Intent(activity, AboutDialogActivity.class));
        // Returning true tells the preference framework that the click was handled, so no default
        // handling follows.
        return true;
    }
}
