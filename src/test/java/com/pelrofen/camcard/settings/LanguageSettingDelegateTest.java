package com.pelrofen.camcard.settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.preference.CheckBoxPreference;
import android.preference.PreferenceCategory;

import com.pelrofen.camcard.PathConstants;
import com.pelrofen.nativelib.BCREngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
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

    private static void checkAndLeave() {
        ActivityController<LanguageSettingDelegate.LanguageSettingActivity> controller =
                Robolectric.buildActivity(LanguageSettingDelegate.LanguageSettingActivity.class).setup();
        LanguageSettingDelegate.LanguageSettingActivity activity = controller.get();
        PreferenceCategory local = (PreferenceCategory) activity.findPreference("SETTING_KEY_LANGUAGE_PANEL_LOCAL");
        assertEquals(1, local.getPreferenceCount());
        assertEquals("setting_language_japanese", local.getPreference(0).getKey());

        for (String key : new String[] {"setting_language_english", "setting_language_japanese", "setting_language_german"}) {
            CheckBoxPreference box = (CheckBoxPreference) activity.findPreference(key);
            box.setChecked(true);
            box.getOnPreferenceClickListener().onPreferenceClick(box);
        }
        assertTrue(((CheckBoxPreference) activity.findPreference("setting_language_german")).isChecked());
        controller.pause().stop().destroy();

        assertArrayEquals(new int[] {PathConstants.languageIds[0], PathConstants.languageIds[3], PathConstants.languageIds[8], -1},
                java.util.Arrays.copyOf(BCREngine.getLangs(), 4));
    }
}
