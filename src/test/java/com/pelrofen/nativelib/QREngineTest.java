/*
 * Round-trips QR codes through the native engine, with Robolectric's native graphics so that
 * bitmaps hold real pixels. A generated code is decoded from an in-memory luminance plane and
 * again from a saved PNG file. Inputs with no code must yield null.
 */
package com.pelrofen.nativelib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QREngineTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private static final String VCARD = "BEGIN:VCARD\nVERSION:3.0\nFN:Ada Lovelace\nTEL:+44 20 7946 0000\nEND:VCARD";

    @Test
    public void generatedBitmapDecodesFromPreviewLuminance() {
        Bitmap bitmap = QREngine.generateBitmap(VCARD, 320, 320, true);
        int[] pixels = new int[320 * 320];
        bitmap.getPixels(pixels, 0, 320, 0, 0, 320, 320);
        byte[] luminance = new byte[pixels.length];
        for (int i = 0; i < pixels.length; i++) {
            // One byte per pixel is taken from the green channel; in a black and white image this
            // equals the grey level, so it serves as luminance.
            luminance[i] = (byte) Color.green(pixels[i]);
        }
        assertEquals(VCARD, QREngine.decode(luminance, 320, 320));
        // An empty text gives null rather than an empty code.
        assertNull(QREngine.generateBitmap("", 320, 320, true));
    }

    @Test
    public void fileRoundTripAndNoCodeInBlankImage() throws Exception {
        File png = new File(tmp.getRoot(), "qr.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            QREngine.generateBitmap("https://example.org/c/42", 320, 320, true).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertEquals("https://example.org/c/42", QREngine.decodeFile(png.getPath()));
        // A 64x64 plane of zero bytes is uniformly black and holds no code, so decode returns
        // null.
        assertNull(QREngine.decode(new byte[64 * 64], 64, 64));
    }
}
