/*
 * Builds a QR code from a vCard with the singleton engine and saves it to a temporary JPEG file.
 * The file is then decoded with the native QR engine, which must return the exact vCard text.
 */
package com.pelrofen.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelrofen.nativelib.QREngine;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** A card's vCard made into a QR image file, as the card holder shares it, and read back. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QRCodeEngineTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void vcardQrImageFileDecodesBack() throws Exception {
        QRCode_Engine engine = QRCode_Engine.getInstance();
        String vcard = "BEGIN:VCARD\nVERSION:2.1\nN:Hopper;Grace\nTEL;CELL:+1 202 555 0147\nEND:VCARD";
        // A positive return marks a built raw code.
        assertTrue(engine.createRawQRFromVCard(vcard) > 0);
        File file = new File(tmp.getRoot(), "qr.jpg");
        assertEquals(1, engine.saveQRImageToFile(file.getPath()));
        // Once the image has been saved to file, the width getter reports -1.
        assertEquals(-1, engine.getQRImgWidth());
        assertEquals(vcard, QREngine.decodeFile(file.getPath()));
    }
}
