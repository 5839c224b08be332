/*
 * Checks in Robolectric that ActivityThemeHelper.apply makes an activity window's status bar
 * transparent and sets the decor view's layout flags so that content is laid out beneath the bar.
 */
package com.pelrofen.util;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActivityThemeHelperTest {

    /** The card view's window gets a see-through status bar with the content laid out under it. */
    @Test
    public void drawsUnderAClearStatusBar() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityThemeHelper.apply(activity);
        assertEquals(Color.TRANSPARENT, activity.getWindow().getStatusBarColor());
        // Only these two bits are masked out of the visibility value and compared, so other flags
        // set by the helper or the platform do not fail the test.
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        assertEquals(flags, activity.getWindow().getDecorView().getSystemUiVisibility() & flags);
    }
}
