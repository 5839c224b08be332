/*
 * Opens the app list screen, waits for its gallery adapter, then checks the number of listed apps,
 * the first app's title and its screenshot count with one dot each.
 */
package com.pelrofen.appstar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The app list screen shows the list that ships with the app. */
@RunWith(RobolectricTestRunner.class)
public class AppStarActivityTest {

    @Test
    public void showsTheShippedAppsWithTheFirstOneSelected() throws Exception {
        AppStarActivity activity = Robolectric.buildActivity(AppStarActivity.class).setup().get();
        // The adapter appears only after loading finishes; up to 500 rounds of 50 ms with the main
        // looper idled, about 25 s, give it time to arrive.
        for (int i = 0; i < 500 && activity.gallery.getAdapter() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Three rows mean three apps in the shipped list.
        assertEquals(3, activity.appItemsLayout.getChildCount());
        assertEquals("Card Reader", activity.titleView.getText().toString());
        // the first app's six screenshots, one dot each
        assertEquals(6, activity.gallery.getAdapter().getCount());
        assertEquals(6, activity.screenLayout.getChildCount());
    }
}
