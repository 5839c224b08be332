/*
 * Feeds synthetic touches to a CropImageView that holds one HighlightView, and checks the crop
 * rectangle after an edge drag and after a drag of the frame's inside.
 */
package com.pelrofen.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CropImageViewTest {

    private static MotionEvent touch(int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // Builds a single-pointer event whose down time and event time are both the current
        // uptime, with no meta state.
        return MotionEvent.obtain(t, t, action, x, y, 0);
    }

    /** Dragging the right edge of the crop frame widens the crop; dragging its inside moves it. */
    @Test
    public void dragGrowsThenMovesTheCrop() {
        CropImageView view = new CropImageView(RuntimeEnvironment.getApplication(), null);
        view.layout(0, 0, 400, 400);
        view.setBitmap(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888), true);
        HighlightView hv = new HighlightView(view);
        // The highlight covers 100,100 to 200,200 inside a 400 by 400 image and uses a copy of the
        // view's image matrix.
        hv.setup(new Matrix(view.getImageMatrix()), new Rect(0, 0, 400, 400), new RectF(100, 100, 200, 200), false, false);
        view.addHighlightView(hv);

        // A down at x 200 lands on the frame's right edge, so the 50-pixel move to 250 widens the
        // crop from 100 to 150 pixels while its left, top and bottom stay put.
        view.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 200, 150));
        view.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 250, 150));
        assertEquals(new Rect(100, 100, 250, 200), hv.getCropRect());

        // Clears the modify mode before the second drag.
        hv.setModifyMode(HighlightView.ModifyMode.None);
        view.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 150, 150));
        // A down at 150,150 is inside the frame, so a move of 20 right and 10 down shifts the
        // crop: left goes from 100 to 120, top from 100 to 110, and the width stays 150.
        view.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 170, 160));
        Rect moved = hv.getCropRect();
        assertEquals(150, moved.width());
        assertTrue(moved.left == 120 && moved.top == 110);
    }
}
