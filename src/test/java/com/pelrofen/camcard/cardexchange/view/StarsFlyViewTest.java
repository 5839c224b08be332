/*
 * Inflates the nearby exchange layout and checks that its star band is a StarsFlyView that creates
 * its flying task once it is laid out to a size. The test then draws one frame onto a 400 by 160
 * bitmap and cancels the task so it does not keep running.
 */
package com.pelrofen.camcard.cardexchange.view;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;

import com.pelrofen.camcard.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StarsFlyViewTest {

    /** The nearby screen's star band starts flying once it has a size, and draws its streaks. */
    @Test
    public void nearbyScreenStarsFly() throws Exception {
        View root = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.nearby_exchange, null);
        View band = root.findViewById(R.id.exchange_starsflyview);
        assertTrue(band instanceof StarsFlyView);
        StarsFlyView stars = (StarsFlyView) band;
        // Giving the view a 400 by 160 size is what must create flyTask; it is asserted right
        // after.
        stars.layout(0, 0, 400, 160);
        assertNotNull(stars.flyTask);
        // 100 ms of real time pass between starting the task and drawing.
        Thread.sleep(100);
        stars.draw(new Canvas(Bitmap.createBitmap(400, 160, Bitmap.Config.ARGB_8888)));
        // Cancelling the task stops it outliving the test.
        stars.flyTask.cancel();
    }
}
