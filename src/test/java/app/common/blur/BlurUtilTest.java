/*
 * Checks the blur on two small bitmaps: a lone white pixel in the middle of a black 5×5 picture
 * must dim at its own spot, light its neighbour and fade further out, while a single-colour 4×3
 * picture must keep both its colour and its size.
 */
package app.common.blur;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BlurUtilTest {

    /** A white dot on black spreads to its neighbours and fades; a plain picture stays plain. */
    @Test
    public void spreadsADotAndKeepsAPlainPicture() {
        Bitmap dot = Bitmap.createBitmap(5, 5, Bitmap.Config.ARGB_8888);
        dot.eraseColor(Color.BLACK);
        dot.setPixel(2, 2, Color.WHITE);
        Bitmap out = BlurUtil.blur(RuntimeEnvironment.getApplication(), dot, 1);
        // Input pixels are black or white, so their three channels are equal, and red alone is
        // read as the brightness measure.
        int centre = Color.red(out.getPixel(2, 2));
        int side = Color.red(out.getPixel(3, 2));
        assertTrue(centre < 255 && centre > 0);
        assertTrue(side > 0 && side <= centre);
        // The corner (0, 4) lies two columns and two rows from the dot, further than the neighbour
        // (3, 2), so it must come out darker.
        assertTrue(Color.red(out.getPixel(0, 4)) < side);

        Bitmap plain = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
        plain.eraseColor(Color.rgb(10, 120, 200));
        Bitmap same = BlurUtil.blur(RuntimeEnvironment.getApplication(), plain, 2);
        // A single-colour picture has nothing different to mix in, so an inner pixel such as (1,
        // 1) must keep the exact input colour.
        assertEquals(Color.rgb(10, 120, 200), same.getPixel(1, 1));
        assertEquals(4, same.getWidth());
        assertEquals(3, same.getHeight());
    }
}
