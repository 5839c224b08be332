/*
 * Logs a fixed analytics event on each click of its preference; returning false lets the
 * preference's default click handling run as well.
 */
package com.pelrofen.camcard.settings;

import android.preference.Preference;

import com.pelrofen.log.LogAgent2;

class AnalyticsLogClickListenerTwo implements Preference.OnPreferenceClickListener
{
    AnalyticsLogClickListenerTwo(OcrManagerActivity activity)
    {
    }

    @Override
    public boolean onPreferenceClick(Preference preference)
    {
        LogAgent2.logEvent(101021);
        return false;
    }
}
