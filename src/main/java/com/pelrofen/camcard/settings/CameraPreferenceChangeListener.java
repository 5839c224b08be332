/*
 * Logs the system-camera switch as an action with is_on set to 1 when it is turned on and 0 when
 * off, and always accepts the new value.
 */
package com.pelrofen.camcard.settings;

import android.preference.Preference;

import com.pelrofen.logagent.LogAgent;

class CameraPreferenceChangeListener implements Preference.OnPreferenceChangeListener
{
    CameraPreferenceChangeListener(OcrManagerActivity activity)
    {
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        LogAgent.action("OS_General", "sys_camera", LogAgent.json().add("is_on", ((Boolean)newValue)? 1 : 0).
                get());
        return true;
    }
}
