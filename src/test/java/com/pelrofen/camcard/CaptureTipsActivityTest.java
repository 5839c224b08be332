/*
 * Walks the capture tips pager by pressing each page's next button in turn. After each press the
 * page index must advance by one, and the press on the last page must finish the activity.
 */
package com.pelrofen.camcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.view.View;
import android.widget.Button;

import androidx.viewpager.widget.ViewPager;

import com.pelrofen.BCRLite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CaptureTipsActivityTest {
    @Test
    public void nextStepsThroughTheTipsAndTheLastCloses() {
        CaptureTipsActivity activity = Robolectric.buildActivity(CaptureTipsActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.capture_tips_pager);
        int count = pager.getAdapter().getCount();
        for (int i = 0; i < count; i++) {
            assertEquals(i, pager.getCurrentItem());
            assertFalse(activity.isFinishing());
            // The adapter's object for the current position is cast to a view to reach the next
            // button on that page.
            View page = (View) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
            Button next = page.findViewById(R.id.capture_tips_next);
            next.performClick();
            // Idling the main looper runs whatever the click posted before the next round reads
            // the index.
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(activity.isFinishing());
    }
}
