/*
 * Fills the app's content provider with a MyCards group, card rows, data rows and group links,
 * then builds MyCardActivity and follows it through menus, dialogs and started intents to the next
 * screens. The helpers card and myCardsGroup write the rows each test needs. noCards runs before
 * every test, so counts such as "exactly one card in the group" hold. The QR tests run on native
 * graphics so that real bitmaps are drawn, read and decoded.
 */
package com.pelrofen.camcard.mycard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.pelrofen.camcard.CardUtils;
import com.pelrofen.camcard.ViewIds;
import com.pelrofen.camcard.cardholder.CardHolderJobsTest;
import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.provider.ProviderSyncHelper;
import com.pelrofen.nativelib.QREngine;

import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** My cards: the cards of the "MyCards" group, the oldest becoming the default one when none is set. */
@RunWith(RobolectricTestRunner.class)
public class MyCardActivityTest {

    /**
     * Empties the card tables before each test, so rows left by one test can't change which card
     * another test picks or counts.
     */
    @Before
    public void noCards() {
        CardHolderJobsTest.clearCards(RuntimeEnvironment.getApplication());
    }

    /**
     * Inserts one card in three rows: the card with its created_date, a data row keyed to the new
     * card id, and a relationship row tying that id to the group. Returns the id that parseId
     * reads from the end of the inserted URI.
     */
    static long card(ContentResolver resolver, long group, String name, long created) {
        ContentValues values = new ContentValues();
        values.put("created_date", created);
        long id = ContentUris.parseId(resolver.insert(ProviderSyncHelper.CardsColumns.CONTENT_URI, values));
        values = new ContentValues();
        values.put("contact_id", id);
        // This row's data1 is what the first test reads back as the card's name.
        values.put("content_mimetype", 1);
        values.put("data1", name);
        resolver.insert(ProviderSyncHelper.ContactsDataColumns.CONTENT_URI, values);
        values = new ContentValues();
        values.put("group_id", group);
        values.put("contact_id", id);
        resolver.insert(ProviderSyncHelper.RelationshipColumns.CONTENT_URI, values);
        return id;
    }

    /**
     * The card inserted second has the earlier created_date (1000 against 2000). So the default is
     * chosen by date, not by insert order.
     */
    @Test
    public void theOldestOfMyCardsBecomesTheDefaultAndShows() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put("sync_gid", "MyCards");
        values.put("group_name", "MyCards");
        long group = ContentUris.parseId(resolver.insert(ProviderSyncHelper.GroupsColumns.CONTENT_URI, values));
        card(resolver, group, "Bo Chen", 2000L);
        long oldest = card(resolver, group, "Ann Lee", 1000L);

        MyCardActivity activity = Robolectric.buildActivity(MyCardActivity.class).setup().get();
        // The default id has been stored once setup returns, so it is chosen while the activity is
        // being created.
        assertEquals(oldest, CardUtils.getMyCardId(activity));
        assertEquals("Ann Lee", ((TextView) activity.findViewById(ViewIds.nameText)).getText().toString());
        CheckBox isDefault = activity.findViewById(ViewIds.defaultCheckBox);
        assertTrue(isDefault.isChecked());
    }

    /** The QR code menu shows one's card as a QR image of its vCard, made by the QR library that the app loads from its library folder. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theQrCodeMenuShowsMyCardAsQrImage() throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        long id = card(resolver, myCardsGroup(resolver), "Ann Lee", 1000L);
        // Adds a mimetype-4 row for the card, holding the company in data6 and the title in data4;
        // the decoded vCard must show both.
        CardHolderJobsTest.insertData(RuntimeEnvironment.getApplication(), id, 4,
                "data1", "Northwind Traders Buyer", "data6", "Northwind Traders", "data4", "Buyer");
        MyCardActivity activity = Robolectric.buildActivity(MyCardActivity.class).setup().get();
        // clickMenuItem returns true only if item id 6 exists and is handled; the intent it starts
        // is then run as the QR share screen.
        assertTrue(Shadows.shadowOf(activity).clickMenuItem(6));
        Intent qr = Shadows.shadowOf(activity).getNextStartedActivity();
        QRShareActivity share = Robolectric.buildActivity(QRShareActivity.class, qr).setup().get();
        ImageView image = share.findViewById(R.id.qr_share_image);
        // Polls every 50 ms for at most 10 s of wall time, idling the main looper each round,
        // until the image has a drawable. If the time runs out, the cast below fails on null.
        for (long end = System.currentTimeMillis() + 10000; image.getDrawable() == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        Bitmap qrImage = ((BitmapDrawable) image.getDrawable()).getBitmap();
        int width = qrImage.getWidth(), height = qrImage.getHeight();
        int[] pixels = new int[width * height];
        // getPixels fills the array row by row with stride width, so index y*width+x is the pixel
        // at (x,y).
        qrImage.getPixels(pixels, 0, width, 0, 0, width, height);
        byte[] luminance = new byte[pixels.length];
        for (int i = 0; i < pixels.length; i++) {
            // Color.green keeps bits 8 to 15 of each ARGB pixel (0 to 255). The cast stores those
            // 8 bits as one gray byte per pixel for the decoder.
            luminance[i] = (byte) Color.green(pixels[i]);
        }
        // the code holds the card's vCard, the company as ORG and the job title as TITLE
        String vcard = QREngine.decode(luminance, width, height);
        // (?s) lets . span newlines. [^:\n]* allows parameters between ORG and its colon, such as
        // ORG;CHARSET=UTF-8:.
        assertTrue(vcard, vcard.matches("(?s).*\\nORG[^:\\n]*:Northwind Traders.*"));
        assertTrue(vcard, vcard.matches("(?s).*\\nTITLE[^:\\n]*:Buyer.*"));
    }

    /**
     * The same group insert that the first test makes inline, for the tests that need only the
     * group id.
     */
    static long myCardsGroup(ContentResolver resolver) {
        ContentValues values = new ContentValues();
        values.put("sync_gid", "MyCards");
        values.put("group_name", "MyCards");
        return ContentUris.parseId(resolver.insert(ProviderSyncHelper.GroupsColumns.CONTENT_URI, values));
    }

    /** The card shows its own company, job title and photo (read from the card's data rows). */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void myCardShowsItsCompanyTitleAndPhoto() throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        long id = card(resolver, myCardsGroup(resolver), "Ann Lee", 1000L);
        CardHolderJobsTest.insertData(RuntimeEnvironment.getApplication(), id, 4, "data6", "Northwind Traders", "data4", "Buyer");
        // An 8x8 PNG in the files directory; its width is checked on the shown avatar below.
        File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "ann.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A mimetype-15 row whose data1 points at the PNG.
        CardHolderJobsTest.insertData(RuntimeEnvironment.getApplication(), id, 15, "data1", photo.getPath(), "data2", "0");

        MyCardActivity activity = Robolectric.buildActivity(MyCardActivity.class).setup().get();
        assertEquals("Northwind Traders", ((TextView) activity.findViewById(ViewIds.companyText)).getText().toString());
        assertEquals("Buyer", ((TextView) activity.findViewById(ViewIds.jobTitleText)).getText().toString());
        ImageView avatar = activity.findViewById(ViewIds.cardPhoto);
        // A width of 8 shows the avatar was decoded from the written file.
        assertEquals(8, ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth());
    }

    /** Deleting one's card from the menu removes its card pictures from the device. */
    @Test
    public void deletingMyCardRemovesItsPictures() throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        long id = card(resolver, myCardsGroup(resolver), "Ann Lee", 1000L);
        File picture = new File(RuntimeEnvironment.getApplication().getFilesDir(), "ann_front.jpg");
        // An empty file is enough: the test checks only that it is gone.
        new FileOutputStream(picture).close();
        // A mimetype-12 row whose data1 and data2 both name the same file, so either path being
        // deleted removes it.
        CardHolderJobsTest.insertData(RuntimeEnvironment.getApplication(), id, 12, "data1", picture.getPath(), "data2", picture.getPath());

        MyCardActivity activity = Robolectric.buildActivity(MyCardActivity.class).setup().get();
        assertTrue(Shadows.shadowOf(activity).clickMenuItem(5));
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work queued on the main looper, so the deletion is done before the file check.
        ShadowLooper.idleMainLooper();
        assertFalse(picture.exists());
    }

    /**
     * My card's QR code shared to another app goes through the app's file provider (a file:// address makes Android 7+
     * throw). Share and Scan both show whole on the host's default 320x470 screen.
     */
    @Test
    public void theSharedQrCodeIsHandedAsContent() throws Exception {
        MyCardQrCodeActivity qr = Robolectric.buildActivity(MyCardQrCodeActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        // Each button must have a height, and its bottom (top y from getLocationInWindow plus
        // height) must not pass the decor view's height.
        for (int id : new int[] {R.id.ll_share_qr, R.id.btn_scan_qr}) {
            View button = qr.findViewById(id);
            int[] at = new int[2];
            button.getLocationInWindow(at);
            assertTrue(button.getHeight() > 0 && at[1] + button.getHeight() <= qr.getWindow().getDecorView().getHeight());
        }
        // The share click expects a QR picture at this name in the cache directory; an empty file
        // is created for it.
        new java.io.File(qr.getCacheDir(), "my_card_qr.jpg").createNewFile();
        qr.findViewById(R.id.ll_share_qr).performClick();
        android.content.Intent chooser = org.robolectric.Shadows.shadowOf(qr).getNextStartedActivity();
        // The started intent is a chooser; the real send intent sits in its EXTRA_INTENT, with the
        // picture's Uri in EXTRA_STREAM.
        android.net.Uri stream = ((android.content.Intent) chooser.getParcelableExtra(android.content.Intent.EXTRA_INTENT))
                .getParcelableExtra(android.content.Intent.EXTRA_STREAM);
        org.junit.Assert.assertEquals("content", stream.getScheme());
    }

    /**
     * My cards -> Take photo with the phone's camera (the setting on) -> a picture of a vCard QR code -> Save: the card
     * read from the code is one of my cards, with its picture.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aCardPhotographedByThePhonesCameraIsOneOfMyCards() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        ContentResolver resolver = app.getContentResolver();
        long group = myCardsGroup(resolver);
        // Reports external storage as mounted, and gives the files directory 2^20 blocks with 2^19
        // free and available, for the storage queries made on the way to the camera.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        org.robolectric.shadows.ShadowStatFs.registerStats(app.getFilesDir(), 1 << 20, 1 << 19, 1 << 19);
        // commit writes the setting at once, before the activity reads it during setup.
        android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("setting_use_system_camera", true).commit();
        // Runs each AsyncTask at once on the calling thread, so the photo's processing ends within
        // the calls below.
        org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

        MyCardActivity activity = Robolectric.buildActivity(MyCardActivity.class).setup().get();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        Intent camera = Shadows.shadowOf(activity).getNextStartedActivityForResult().intent;
        // The camera would write to the EXTRA_OUTPUT Uri's path. The test writes the picture there
        // itself, creating the parent folders first.
        File photo = new File(((android.net.Uri) camera.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT)).getPath());
        photo.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A 320x320 QR image of a minimal vCard naming Ada Lovelace; this is the card the save
            // below must add.
            QREngine.generateBitmap("BEGIN:VCARD\nVERSION:3.0\nFN:Ada Lovelace\nEND:VCARD", 320, 320, true)
                    .compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // RESULT_OK comes with no data intent, so the picture can only be read from the
        // EXTRA_OUTPUT file.
        Shadows.shadowOf(activity).receiveResult(camera, android.app.Activity.RESULT_OK, null);
        // The image viewer started by the activity is set up here. The preview it leads to is
        // taken from the application's queue of started activities, not the activity's.
        Robolectric.buildActivity(com.pelrofen.camcard.ViewImageActivity.class,
                Shadows.shadowOf(activity).getNextStartedActivity()).setup();
        com.pelrofen.camcard.qrexchange.CardPreviewActivity preview = Robolectric.buildActivity(
                com.pelrofen.camcard.qrexchange.CardPreviewActivity.class, Shadows.shadowOf(app).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();
        preview.findViewById(R.id.btn_save).performClick();
        // Waits up to 250 rounds of 20 ms, about 5 s, for the preview to finish after Save.
        for (int i = 0; i < 250 && !preview.isFinishing(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        // Exactly one link row in the MyCards group: the test began with no cards, so this is the
        // saved card.
        try (android.database.Cursor c = resolver.query(ProviderSyncHelper.RelationshipColumns.CONTENT_URI,
                new String[] {"contact_id"}, "group_id=" + group, null, null)) {
            assertEquals(1, c.getCount());
        }
        // its picture, rendered from the code, is stored where the card's front row names it
        try (android.database.Cursor c = resolver.query(ProviderSyncHelper.ContactsDataColumns.CONTENT_URI,
                new String[] {"data1", "data2"}, "content_mimetype=12", null, null)) {
            // Both data1 and data2 of the first mimetype-12 row must name existing files.
            assertTrue(c.moveToFirst() && new File(c.getString(0)).isFile() && new File(c.getString(1)).isFile());
        }
    }
}
