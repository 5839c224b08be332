/*
 * Typed lookup into the app's default shared preferences, where the runtime type of the default
 * value picks the getter.
 */
package com.pelrofen.util;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The type Preference helper.
 */
public class PreferenceHelper {

    /**
     * Created once when the class loads, from ShareUtil.getContext(), so that context must be
     * ready before this class is first used.
     */
    private static SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ShareUtil.getContext());

    /**
     * Gets preference.
     *
     * @param setPreference the set preference
     * @param content       the content
     * @return the preference
     */
    public static Object getPreference(String setPreference, Object content) {
        // A null default, or any type other than String, Integer, Boolean, Float or Long, returns
        // null without reading; a stored value of a different type makes the getter throw
        // ClassCastException.
        if (content instanceof String) {
            return preferences.getString(setPreference, (String) content);
        } else if (content instanceof Integer) {
            return preferences.getInt(setPreference, (int) content);
        } else if (content instanceof Boolean) {
            return preferences.getBoolean(setPreference, (boolean) content);
        } else if (content instanceof Float) {
            return preferences.getFloat(setPreference, (float) content);
        } else if (content instanceof Long) {
            return preferences.getLong(setPreference, (long) content);
        }
        return null;
    }
}
