package com.pelrofen.isad;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.pelrofen.BCRLite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The ad view shows the app's own ads before any list comes from the ad server. */
@RunWith(RobolectricTestRunner.class)
public class AdViewTest {

    @Test
    public void showsTheAppsOwnAds() throws Exception {
        TestAd activity = Robolectric.buildActivity(TestAd.class).setup().get();
        PelrofenAdView adView = (PelrofenAdView) activity.findViewById(R.id.view_isad);
        for (int i = 0; i < 1000 && adView.getChildCount() == 0; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(3, adView.getChildCount());
    }
}
