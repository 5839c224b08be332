/*
 * A dialog button handler that acts only when the activity's recommendPermission is 1. It then
 * selects the first entry of the recommendation preference and shows the open-connection tips
 * summary; otherwise it does nothing.
 */
package com.pelrofen.camcard.settings;

import android.content.DialogInterface;
import android.preference.Preference;

import com.pelrofen.BCRLite.R;
import com.pelrofen.preference.RecommendIntentPreference;

class RecommendOpenClickListener implements DialogInterface.OnClickListener
{
    final PrivacySettingActivity activity;
    final Preference preference;

    RecommendOpenClickListener(PrivacySettingActivity activity, Preference preference)
    {
        this.activity = activity;
        this.preference = preference;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The cast below requires the preference passed in to be a RecommendIntentPreference.
        if(activity.recommendPermission == 1)
        {
            ((RecommendIntentPreference)preference).setSelectedIndex(0);
            preference.setSummary(R.string.cc_662_connection_open_tips);
        }
    }
}
