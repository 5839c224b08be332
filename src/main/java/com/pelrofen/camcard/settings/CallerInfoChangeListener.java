/*
 * Handles the caller-info switch. Turning it on requests the overlay permission and turning it off
 * logs an event; either way an action is logged with is_on set to 1 or 0, and the change is
 * accepted.
 */
package com.pelrofen.camcard.settings;

import android.preference.Preference;

import com.pelrofen.logagent.LogAgent;
import com.pelrofen.log.LogAgent2;

class CallerInfoChangeListener implements Preference.OnPreferenceChangeListener
{
    final OcrManagerActivity activity;

    CallerInfoChangeListener(OcrManagerActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue)
    {
        // Cleared first, so the flag only becomes true again when the overlay check after the
        // permission prompt sets it.
        activity.overlayGranted = false;
        Boolean value = (Boolean)newValue;
        if(value.booleanValue())
        {
            OcrManagerActivity.requestOverlayPermission(activity.getHostActivity());
        } else
        {
            LogAgent2.logEvent(5219);
        }
        LogAgent.action("OS_General", "caller_info", LogAgent.json().add("is_on", value.booleanValue() ? 1 : 0).get());
        return true;
    }
}
