/*
 * A settings preference click that starts ReportLogActivity with no extras.
 */
package com.pelrofen.camcard;

import android.content.Intent;
import android.preference.Preference;

/** Opens the feedback screen that sends the recent logs. */
final class ReportLogClickListener implements Preference.OnPreferenceClickListener {
    private final BcrSettingActivity activity;

    ReportLogClickListener(BcrSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        activity.startActivity(new Intent(activity, ReportLogActivity.class));
        // Returning true tells the preference framework the click is handled.
        return true;
    }
}
