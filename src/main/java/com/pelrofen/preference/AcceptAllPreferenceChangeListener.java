/*
 * Change listener that approves every new preference value by always returning true; it ignores
 * the preference passed to its constructor.
 */
package com.pelrofen.preference;

import android.preference.Preference;

class AcceptAllPreferenceChangeListener implements Preference.OnPreferenceChangeListener {

    AcceptAllPreferenceChangeListener(SwitchCompatPfeference pfeference) {
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        return true;
    }
}
