/*
 * Reads and writes default shared preferences, choosing the value type at run time from the object
 * passed in; the preferences are obtained once, at class initialization, from the application
 * instance.
 */
package com.pelrofen.util;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.pelrofen.camcard.BcrApplication;

public class PreferenceUtil {
    private static SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(BcrApplication.getAppInstance());
    
    /**
     * The default's class selects the getter, so getPreference(k, 0) reads an int and
     * getPreference(k, 0L) reads a long; a null default or any other type returns null.
     */
    public static Object getPreference(String key, Object defaultValue) {
        if (defaultValue instanceof String) {
            return prefs.getString(key, (String) defaultValue);
        }
        if (defaultValue instanceof Integer) {
            return prefs.getInt(key, (int) defaultValue);
        }
        if (defaultValue instanceof Boolean) {
            return prefs.getBoolean(key, (boolean) defaultValue);
        }
        if (defaultValue instanceof Float) {
            return prefs.getFloat(key, (float) defaultValue);
        }
        if (defaultValue instanceof Long) {
            return prefs.getLong(key, (long) defaultValue);
        }
        return null;
    }
    
    public static void putPreference(String key, Object value) {
        SharedPreferences.Editor editor = prefs.edit();
        if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (int) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (float) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (long) value);
        } else {
            // Any other type is stored as its toString() text, so it must be read back with a
            // String default.
            editor.putString(key, value.toString());
        }
        // commit writes synchronously on the calling thread.
        editor.commit();
    }
}
