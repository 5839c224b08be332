package com.pelrofen.camcard;

import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.PreferenceManager;

/** A recognition language turned on or off: the engine gets the new language set at once. */
final class LanguageChangeListener implements Preference.OnPreferenceChangeListener {
    private final BcrSettingActivity activity;

    LanguageChangeListener(BcrSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        prefs.edit().putBoolean(preference.getKey(), Boolean.TRUE.equals(newValue)).commit();
        BcrSettingActivity.applyLanguage(prefs);
        return true;
    }
}
