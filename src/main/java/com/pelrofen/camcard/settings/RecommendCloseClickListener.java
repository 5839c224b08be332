/*
 * A dialog button handler that turns the recommendation setting off: it sets the activity's
 * recommendPermission to 0 and shows the closed summary on the preference.
 */
package com.pelrofen.camcard.settings;

import android.content.DialogInterface;
import android.preference.Preference;

import com.pelrofen.BCRLite.R;

class RecommendCloseClickListener implements DialogInterface.OnClickListener
{
    final PrivacySettingActivity activity;
    final Preference preference;

    RecommendCloseClickListener(PrivacySettingActivity activity, Preference preference)
    {
        this.activity = activity;
        this.preference = preference;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.recommendPermission = 0;
        preference.setSummary(R.string.cc_662_close);
    }
}
