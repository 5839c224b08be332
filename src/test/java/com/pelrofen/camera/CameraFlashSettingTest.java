/*
 * Checks that the flash button built from the photo preferences cycles the stored flash mode. The
 * mode starts as "auto", and each click moves it one step: auto to off, then off to on. The
 * CameraSettings instance is discarded; the test then reads the mode only through the static
 * getFlashMode.
 */
package com.pelrofen.camera;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.pelrofen.BCRLite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CameraFlashSettingTest {
    @Test
    public void flashButtonFromPreferencesCyclesTheStoredFlashMode() {
        Context context = RuntimeEnvironment.getApplication();
        new CameraSettings(context, null);
        // The first preference in photo_preferences must be the flash-mode list; getPreference(0)
        // below depends on that order.
        PreferenceGroup group = (PreferenceGroup) new PreferenceInflater(context).inflate(R.xml.photo_preferences);
        IconListPreference flash = (IconListPreference) group.getPreference(0);
        assertEquals("pref_camera_flashmode_key", flash.getKey());
        assertEquals("auto", CameraSettings.getFlashMode());

        IconPreferenceButton button = new IconPreferenceButton(context, flash);
        // Each click advances the stored mode to the list's next value, traced here as auto, then
        // off, then on.
        button.performClick();
        assertEquals("off", CameraSettings.getFlashMode());
        button.performClick();
        assertEquals("on", CameraSettings.getFlashMode());
    }
}
