/*
 * Drives the font size screen under Robolectric. It checks that the standard row starts marked,
 * taps the large row, then finishes the activity and reads back three things: the result code, the
 * index saved in default shared preferences and the sticky FontScale event on the default
 * EventBus. A second launch shows the stored choice marked again, and finishing it with no new tap
 * yields RESULT_CANCELED.
 */
package com.pelrofen.camcard.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.view.View;

import com.pelrofen.BCRLite.R;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The font size screen: the tapped row is marked, and leaving saves its index and scale. */
@RunWith(RobolectricTestRunner.class)
public class FontSizeSettingActivityTest {

    @Test
    public void aTappedSizeIsMarkedAndSavedWithItsScaleOnLeaving() {
        FontSizeSettingActivity activity = Robolectric.buildActivity(FontSizeSettingActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_set_font_size_standard_check).getVisibility());

        activity.findViewById(R.id.panel_set_font_size_large).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_set_font_size_large_check).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.iv_set_font_size_standard_check).getVisibility());
        // Finishing is the point at which the choice is stored, so the result code, preference and
        // event are checked only after it.
        activity.finish();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The large row is index 2; the -1 default can only come back if nothing was stored under
        // the key.
        assertEquals(2, PreferenceManager.getDefaultSharedPreferences(activity).getInt("KEY_FONT_SIZE_INDEX", -1));
        // A delta of 0f demands the exact scale, and the sticky event stays on the bus after the
        // activity is gone, so it can be read with no subscriber.
        assertEquals(1.5f, EventBus.getDefault().getStickyEvent(FontScale.class).scale, 0f);

        // the same size again changes nothing
        FontSizeSettingActivity again = Robolectric.buildActivity(FontSizeSettingActivity.class).setup().get();
        assertEquals(View.VISIBLE, again.findViewById(R.id.iv_set_font_size_large_check).getVisibility());
        again.finish();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(again).getResultCode());
    }
}
