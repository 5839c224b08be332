/*
 * Checks GifAnimationDrawable in two stages: its constructor must already give the first frame
 * with its size and duration, and a worker then adds the following frames. When the worker is done
 * it sets renewGif, which the test polls for.
 */
package com.pelrofen.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;

@RunWith(RobolectricTestRunner.class)
public class GifAnimationDrawableTest {

    /** A 1x1 GIF of two frames: red for 100 ms, then blue for 200 ms. */
    static final byte[] TWO_FRAMES = bytes(
            0x47, 0x49, 0x46, 0x38, 0x39, 0x61, 0x01, 0x00, 0x01, 0x00, 0x80, 0x00, 0x00,
            0xFF, 0x00, 0x00, 0x00, 0x00, 0xFF,
            0x21, 0xF9, 0x04, 0x00, 0x0A, 0x00, 0x00, 0x00,
            0x2C, 0x00, 0x00, 0x00, 0x00, 0x01, 0x00, 0x01, 0x00, 0x00, 0x02, 0x02, 0x44, 0x01, 0x00,
            0x21, 0xF9, 0x04, 0x00, 0x14, 0x00, 0x00, 0x00,
            0x2C, 0x00, 0x00, 0x00, 0x00, 0x01, 0x00, 0x01, 0x00, 0x00, 0x02, 0x02, 0x4C, 0x01, 0x00,
            0x3B);

    /**
     * The table is written as ints so that values above 0x7F need no cast; each is narrowed to its
     * low 8 bits, so 0xFF becomes -1.
     */
    static byte[] bytes(int... v) {
        byte[] b = new byte[v.length];
        for (int i = 0; i < v.length; i++) {
            b[i] = (byte) v[i];
        }
        return b;
    }

    /** The first frame shows at once; the worker adds the rest with their own times. */
    @Test
    public void aGifBecomesAFrameAnimation() throws Exception {
        GifAnimationDrawable gif = new GifAnimationDrawable(new ByteArrayInputStream(TWO_FRAMES));
        assertEquals(1, gif.getIntrinsicWidth());
        // getPixel returns a packed ARGB int, which is compared with Color.RED directly.
        assertEquals(Color.RED, ((BitmapDrawable) gif.getFrame(0)).getBitmap().getPixel(0, 0));
        assertEquals(100, gif.getDuration(0));

        // Polls at most 1000 times, 10 ms apart (about 10 seconds), and stops early once the
        // worker sets renewGif.
        for (int i = 0; i < 1000 && !gif.renewGif; i++) {
            Thread.sleep(10);
        }
        // If the wait timed out, this fails before the frame count is checked.
        assertTrue(gif.renewGif);
        assertEquals(2, gif.getNumberOfFrames());
        assertEquals(Color.BLUE, ((BitmapDrawable) gif.getFrame(1)).getBitmap().getPixel(0, 0));
        assertEquals(200, gif.getDuration(1));
    }
}
