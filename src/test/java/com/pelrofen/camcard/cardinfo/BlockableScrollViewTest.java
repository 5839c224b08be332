/*
 * Checks that BlockableScrollView reports its resting offset through onRebound only after a finger
 * lifts and time passes. A 2000-pixel-tall child in a 400 by 500 view leaves room to scroll, and
 * the view is moved to 120. A touch down and up at the same point must then give no rebound at
 * once, but exactly one, carrying 120, once the main looper's clock moves 20 ms.
 */
package com.pelrofen.camcard.cardinfo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.pelrofen.camcard.cardinfo.views.BlockableScrollView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BlockableScrollViewTest {

    @Test
    public void releasingTheFingerReportsTheRestingOffsetToTheListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BlockableScrollView scrollView = new BlockableScrollView(activity);
        View content = new View(activity);
        // A child taller than the 500-pixel viewport gives a scroll range of 1500, so scrollTo(0,
        // 120) is kept rather than clamped to 0.
        content.setMinimumHeight(2000);
        scrollView.addView(content);
        scrollView.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        scrollView.layout(0, 0, 400, 500);
        final List<Integer> rebounds = new ArrayList<>();
        scrollView.setScrollListener(new BlockableScrollView.ScrollChangeListener() {
            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt) {
            }

            @Override
            public void onRebound(int lastY) {
                rebounds.add(lastY);
            }
        });
        scrollView.scrollTo(0, 120);

        long now = SystemClock.uptimeMillis();
        scrollView.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        scrollView.onTouchEvent(MotionEvent.obtain(now, now + 5, MotionEvent.ACTION_UP, 10, 10, 0));
        // The rebound is posted with a delay rather than sent from the up event; idleFor advances
        // the paused looper's clock so that it runs.
        assertEquals(0, rebounds.size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));

        assertEquals(1, rebounds.size());
        assertEquals(120, (int) rebounds.get(0));
    }
}
