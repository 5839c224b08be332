/*
 * Imports zipped vCard files through UnZipCardFileActivity, opened with an ACTION_VIEW intent on a
 * file URI. AsyncTask work goes to a list instead of a thread, so each test waits for the activity
 * to queue its import, runs it by hand, then idles the main looper for the results. The first test
 * checks the saved card, the count dialog, the pictures left after Ok and that the card's page
 * stays open. The second imports two files that both contain front.jpg and checks that the first
 * card's picture survives the second import.
 */
package com.pelrofen.camcard.cardholder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import com.pelrofen.camcard.provider.ProviderSyncHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** A card file (a zip of vCards) opened with the app becomes cards in the card holder, with their pictures. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.pelrofen.BCRLite.CCApplication.class)
public class UnZipCardFileActivityTest {
    /**
     * A fresh temporary folder for each test, removed afterwards, holds the zip files.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void vCardsInTheZipAreSavedAsCards() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        java.util.List<Runnable> imports = new java.util.ArrayList<>();
        // overrideExecutor makes every AsyncTask's background work land in this list, so nothing
        // runs until the test calls run on it.
        ShadowPausedAsyncTask.overrideExecutor(imports::add);
        File zip = tmp.newFile("cards.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // The vCard lies under cards/ while its X-IS-CARD-PHOTO and X-IS-BACK-PHOTO lines give
            // bare names; the pictures are written under the same folder.
            out.putNextEntry(new ZipEntry("cards/grace.vcf"));
            out.write(("BEGIN:VCARD\r\nVERSION:3.0\r\nFN:Grace Hopper\r\nN:Hopper;Grace;;;\r\n"
                    + "EMAIL:grace@navy.example\r\nX-IS-CARD-PHOTO:grace.jpg\r\nX-IS-BACK-PHOTO:grace_back.jpg\r\nEND:VCARD\r\n")
                    .getBytes(StandardCharsets.UTF_8));
            for (String picture : new String[] {"cards/grace.jpg", "cards/grace_back.jpg"}) {
                out.putNextEntry(new ZipEntry(picture));
                // Each picture holds only two bytes; the asserts below check that the files exist,
                // not that they decode.
                out.write(new byte[] {(byte) 0xFF, (byte) 0xD8});
            }
        }
        Robolectric.buildActivity(UnZipCardFileActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.fromFile(zip), app, UnZipCardFileActivity.class)).setup();

        // Polls up to 500 times, 20 ms apart, about 10 seconds in all, until the activity has
        // queued its import task.
        for (int n = 0; n < 500 && imports.isEmpty(); n++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // the count waits for the card to be saved, then reads right for one
        assertFalse(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        // Running the queued tasks on the test thread does the import; the idle after it delivers
        // what they posted to the main looper, such as the count dialog.
        imports.forEach(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();
        long card;
        try (Cursor c = app.getContentResolver().query(ProviderSyncHelper.ContactsDataColumns.CONTENT_URI,
                new String[] {"contact_id"}, "data1='grace@navy.example'", null, null)) {
            assertTrue(c.moveToFirst());
            card = c.getLong(0);
        }
        android.app.Dialog done = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertEquals("Cards imported: 1", ((android.widget.TextView) done.findViewById(android.R.id.message)).getText().toString());
        // Ok removes the unpacked files; the card keeps its front and back pictures where its rows name them
        ((androidx.appcompat.app.AlertDialog) done).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        try (Cursor c = app.getContentResolver().query(ProviderSyncHelper.ContactsDataColumns.CONTENT_URI,
                new String[] {"data1", "data2"}, "content_mimetype IN (12,13)", null, null)) {
            // Two rows, one for each named picture; each row's data1 and data2 must both be paths
            // of files still on disk after Ok.
            assertEquals(2, c.getCount());
            while (c.moveToNext()) {
                assertTrue(new File(c.getString(0)).isFile() && new File(c.getString(1)).isFile());
            }
        }
        // its page, as the card holder opens it, stays open (a card with no cloud id closed it)
        assertFalse(Robolectric.buildActivity(com.pelrofen.camcard.cardinfo.fragments.CardViewFragment.Activity.class,
                new Intent(app, com.pelrofen.camcard.cardinfo.fragments.CardViewFragment.Activity.class).putExtra("contact_id", card))
                .setup().get().isFinishing());
    }

    /** Two card files whose fronts share the name front.jpg: the first card keeps its blue front, not the orange. */
    @Test
    public void aSecondCardFileKeepsTheFirstCardsPicture() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        java.util.List<Runnable> imports = new java.util.ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(imports::add);
        // The blue bytes are made once and later compared with the file that Ada's row names, so
        // the saved front must be a byte-for-byte copy.
        byte[] blue = jpeg(0x1E40C0);
        String[] names = {"Ada", "Lin"};
        for (String name : names) {
            File zip = tmp.newFile(name + ".zip");
            try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
                out.putNextEntry(new ZipEntry(name + ".vcf"));
                out.write(("BEGIN:VCARD\r\nVERSION:3.0\r\nFN:" + name + "\r\nN:" + name + ";;;;\r\nEMAIL:" + name
                        + "@card.example\r\nX-IS-CARD-PHOTO:front.jpg\r\nEND:VCARD\r\n").getBytes(StandardCharsets.UTF_8));
                out.putNextEntry(new ZipEntry("front.jpg"));
                // Both zips use the entry name front.jpg with different colours, so the check
                // below can tell Ada's picture from Lin's.
                out.write(name.equals("Ada") ? blue : jpeg(0xF08020));
            }
            Robolectric.buildActivity(UnZipCardFileActivity.class,
                    new Intent(Intent.ACTION_VIEW, Uri.fromFile(zip), app, UnZipCardFileActivity.class)).setup();
            for (int n = 0; n < 500 && imports.isEmpty(); n++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            imports.forEach(Runnable::run);
            // Clearing the list lets the next pass's wait loop stop on the second file's own task
            // rather than on the first one's.
            imports.clear();
            shadowOf(Looper.getMainLooper()).idle();
        }
        try (Cursor c = app.getContentResolver().query(ProviderSyncHelper.ContactsDataColumns.CONTENT_URI,
                new String[] {"data1"}, "content_mimetype=12 AND contact_id=(SELECT contact_id FROM "
                + "contacts_data WHERE data1='Ada@card.example')", null, null)) {
            assertTrue(c.moveToFirst());
            assertArrayEquals(blue, java.nio.file.Files.readAllBytes(new File(c.getString(0)).toPath()));
        }
    }

    /** A small picture of one colour, as a card's front. */
    static byte[] jpeg(int rgb) throws java.io.IOException {
        // Fills an 8 by 8 RGB image with one colour and encodes it with ImageIO as JPEG; the
        // returned bytes are the whole file.
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 8; x++) {
            for (int y = 0; y < 8; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }
}
