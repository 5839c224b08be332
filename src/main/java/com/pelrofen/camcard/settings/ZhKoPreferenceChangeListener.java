/*
 * Logs a zh2ko action under OS_General, with is_on set to 1 or 0 from the new Boolean value, and
 * returns true so the change is accepted.
 */
package com.pelrofen.camcard.settings;

import android.preference.Preference;

import com.pelrofen.logagent.LogAgent;

class ZhKoPreferenceChangeListener implements Preference.OnPreferenceChangeListener {
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        LogAgent.action("OS_General", "zh2ko", LogAgent.json().add("is_on", ((Boolean) newValue).booleanValue() ? 1 : 0).get());
        return true;
    }

    ZhKoPreferenceChangeListener(OcrManagerActivity activity) {
    }
}
