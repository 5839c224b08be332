/*
 * Lazily builds one shared wrapper around the default SharedPreferences of the context that
 * ShareUtil.getContext returns. Reads pass the caller's default through for missing keys, and each
 * save or remove opens its own editor and applies it.
 */
package app.prefs;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.pelrofen.util.ShareUtil;

/** The app's default preferences as one shared object, bound to the application context. */
public class PrefsManager {

    private static PrefsManager instance;
    private final SharedPreferences preferences;

    private PrefsManager(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    /**
     * Synchronized so that two first callers on different threads cannot build two instances; the
     * first call needs ShareUtil.getContext to already return a usable context.
     */
    public static synchronized PrefsManager getInstance() {
        if (instance == null) {
            instance = new PrefsManager(PreferenceManager.getDefaultSharedPreferences(ShareUtil.getContext()));
        }
        return instance;
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    /**
     * Each call applies its own edit, so several saves are written one by one; apply updates
     * memory at once and writes to disk in the background.
     */
    public void saveInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public void saveString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public void saveBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }
}
