/*
 * Checks the recognition language list under a Japanese default locale. The local panel holds
 * Japanese alone and English starts checked; after Japanese and German are checked and the
 * activity is destroyed, the engine holds their ids. The test then clears the engine, refills it
 * from shared preferences through applyLanguages, and reopens the list to see the ticks kept. The
 * test body swaps the locale and restores it in finally, since Locale.setDefault is JVM-wide and
 * would leak into later tests.
 */
package com.pelrofen.camcard.settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.pelrofen.camcard.PathConstants;
import com.pelrofen.nativelib.BCREngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Locale;

/** The recognition languages: the device language is listed first, and the checked ones go to the engine on leaving. */
@RunWith(RobolectricTestRunner.class)
public class LanguageSettingDelegateTest {

    @Test
    public void theCheckedLanguagesGoToTheEngineOnLeaving() {
        Locale device = Locale.getDefault();
        Locale.setDefault(Locale.JAPANESE);
        try {
            checkAndLeave();
        } finally {
            Locale.setDefault(device);
        }
    }

    /** Opens the list as the capture screen's settings popup does. */
    private static ActivityController<LanguageSettingDelegate.LanguageSettingActivity> open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LanguageSettingDelegate.LanguageSettingActivity.class);
        intent.putExtra("EXTRA_FROM", 1);
        return Robolectric.buildActivity(LanguageSettingDelegate.LanguageSettingActivity.class, intent).setup();
    }

    /**
     * Finds the list position whose adapter item is the very preference object for the key and
     * clicks it there. Identity comparison works because the adapter serves the preference objects
     * themselves, and a key not in the list clicks nothing.
     */
    private static void tap(LanguageSettingDelegate.LanguageSettingActivity activity, String key) {
        ListView rows = activity.getListView();
        ListAdapter adapter = rows.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) == activity.findPreference(key)) {
                shadowOf(rows).performItemClick(i);
            }
        }
    }

    private static void checkAndLeave() {
        ActivityController<LanguageSettingDelegate.LanguageSettingActivity> controller = open();
        LanguageSettingDelegate.LanguageSettingActivity activity = controller.get();
        PreferenceCategory local = (PreferenceCategory) activity.findPreference("SETTING_KEY_LANGUAGE_PANEL_LOCAL");
        assertEquals(1, local.getPreferenceCount());
        assertEquals("setting_language_japanese", local.getPreference(0).getKey());
        // each panel's header names its panel (a header with no title is a blank band)
        assertFalse(TextUtils.isEmpty(local.getTitle()));
        assertFalse(TextUtils.isEmpty(activity.findPreference("SETTING_KEY_LANGUAGE_PANEL_OTHERS").getTitle()));

        // English is on from the first launch; the user adds Japanese and German
        assertTrue(((CheckBoxPreference) activity.findPreference("setting_language_english")).isChecked());
        tap(activity, "setting_language_japanese");
        tap(activity, "setting_language_german");
        // Pausing, stopping and destroying walks the activity through leaving, which is when the
        // checked languages are handed to the engine.
        controller.pause().stop().destroy();

        // Three ids, from languageIds indexes 0, 3 and 8, then -1 in the fourth slot. copyOf to 4
        // limits the comparison to those slots and pads with 0 if the array is shorter.
        assertArrayEquals(new int[] {PathConstants.languageIds[0], PathConstants.languageIds[3], PathConstants.languageIds[8], -1},
                java.util.Arrays.copyOf(BCREngine.getLangs(), 4));
        // stored where the app's start hands them to the engine again
        BCREngine.setLangs(null);
        LanguageSettingDelegate.applyLanguages(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()), false);
        assertArrayEquals(new int[] {PathConstants.languageIds[0], PathConstants.languageIds[3], PathConstants.languageIds[8], -1},
                java.util.Arrays.copyOf(BCREngine.getLangs(), 4));

        // A fresh instance reads the ticks back, and French, never tapped, stays off.
        LanguageSettingDelegate.LanguageSettingActivity again = open().get();
        assertTrue(((CheckBoxPreference) again.findPreference("setting_language_japanese")).isChecked());
        assertTrue(((CheckBoxPreference) again.findPreference("setting_language_german")).isChecked());
        assertFalse(((CheckBoxPreference) again.findPreference("setting_language_french")).isChecked());
    }
}
