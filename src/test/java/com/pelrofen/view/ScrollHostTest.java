/*
 * Drives ScrollHost.onScroll with negative and positive offsets and records each percent the
 * listener reports. It checks the header's layout height and that the header grows back only after
 * checkTop(true).
 */
package com.pelrofen.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.ViewGroup;

import com.pelrofen.BCRLite.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScrollHostTest {

    /**
     * The room's header shrinks with the content scrolled up, no further than its small height,
     * and grows back only once the content is at its top.
     */
    @Test
    public void headerFollowsTheContentWithinItsRange() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The header sizes 114 and 48 are passed in, and the test reads maxOffset from the host
        // rather than computing it.
        ScrollHost host = new ScrollHost(activity, R.layout.room_exchage_layout,
                R.layout.room_exchange_header_layout, 114, 48);
        final List<Float> percents = new ArrayList<Float>();
        host.setPercentListener(new ScrollHost.PercentListener() {
            @Override
            public void onPercentChanged(float percent) {
                percents.add(percent);
            }
        });
        ViewGroup root = (ViewGroup) host.getContentView();
        // The content root's first child is the header, and its layout height at rest is the full
        // height.
        int full = root.getChildAt(0).getLayoutParams().height;

        // Scrolling up by half of maxOffset reports a percent of about one half.
        host.onScroll(-host.maxOffset / 2);
        assertEquals(0.5f, percents.get(0), 0.02f);
        // Ten times maxOffset is clamped: the percent reaches 0 and the height stops at full minus
        // maxOffset.
        host.onScroll(-10 * host.maxOffset);
        assertEquals(0f, percents.get(1), 0f);
        assertEquals(full - host.maxOffset, root.getChildAt(0).getLayoutParams().height);

        // With checkTop set to false, a downward scroll reports nothing, so the list still holds
        // two values.
        host.checkTop(false);
        host.onScroll(host.maxOffset);
        assertEquals(2, percents.size());
        host.checkTop(true);
        // After checkTop(true), an oversized downward scroll clamps to a percent of 1 and restores
        // the full height.
        host.onScroll(10 * host.maxOffset);
        assertEquals(1f, percents.get(2), 0f);
        assertEquals(full, root.getChildAt(0).getLayoutParams().height);
    }
}
