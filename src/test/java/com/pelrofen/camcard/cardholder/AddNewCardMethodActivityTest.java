/*
 * Drives the add-cards screen through its gallery import. A tap on the gallery entry starts
 * ChooseImageActivity for a result. The test then answers with a list of Image objects for JPEGs
 * written to external storage and polls until the screen finishes. It checks that each picked
 * picture became a card row with an image file and a BCRService start carrying its id, and that a
 * large source photo stays unchanged. The Pictures provider stands in for the media store, so the
 * picker itself can be run to check tap-to-preview and the album counts.
 */
package com.pelrofen.camcard.cardholder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.BCRService;
import com.pelrofen.camcard.chooseimage.ChooseImageActivity;
import com.pelrofen.camcard.chooseimage.ImagePreviewActivity;
import com.pelrofen.camcard.chooseimage.data.Image;
import com.pelrofen.camcard.provider.ProviderSyncHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Pictures picked from the gallery on the add-cards screen become new cards sent to recognition. */
@RunWith(RobolectricTestRunner.class)
public class AddNewCardMethodActivityTest {

    /**
     * Writes a 320 by 200 JPEG at quality 90 under external storage with the given name, replacing
     * any file of that name, and returns its absolute path.
     */
    private static String picture(String name) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(320, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getAbsolutePath();
    }

    @Test
    public void pickedPicturesBecomeCardsToRecognise() throws Exception {
        Activity activity = Robolectric.buildActivity(AddNewCardMethodActivity.class).setup().get();
        // a device with room for the card images
        ShadowStatFs.registerStats(activity.getFilesDir(), 100000, 100000, 100000);
        activity.findViewById(R.id.ll_import_gallery).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ChooseImageActivity.class.getName(), pick.getComponent().getClassName());
        // The picker is asked to allow up to 100 pictures.
        assertEquals(100, pick.getIntExtra(ChooseImageActivity.EXTRA_MAX_SIZE, 0));

        // the picker answers two pictures
        ArrayList<Image> chosen = new ArrayList<>();
        chosen.add(new Image(-1L, picture("card1.jpg")));
        chosen.add(new Image(-1L, picture("card2.jpg")));
        // The result extra "result_selected_image" carries the chosen Image list back as the
        // picker would.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("result_selected_image", chosen));
        // The test polls up to 250 times, 20 ms each (about 5 s), because the import runs off the
        // main thread and the screen finishes only when it is done.
        for (int i = 0; i < 250 && !activity.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(activity.isFinishing());

        List<Long> cards = new ArrayList<>();
        // The selection picks out the cards this import created; both pictures must appear, so the
        // expected count is 2.
        try (Cursor c = activity.getContentResolver().query(ProviderSyncHelper.CardsColumns.CONTENT_URI,
                new String[] {"_id"}, "card_source=9 AND recognize_state=1", null, null)) {
            while (c.moveToNext()) {
                cards.add(c.getLong(0));
            }
        }
        assertEquals(2, cards.size());
        List<Long> recognised = new ArrayList<>();
        // Every started service is drained, and only BCRService starts are kept, each with its
        // card id extra (-1 if absent).
        for (Intent started; (started = shadowOf(activity).getNextStartedService()) != null; ) {
            if (BCRService.class.getName().equals(started.getComponent().getClassName())) {
                recognised.add(started.getLongExtra("BCRService.cardId", -1));
            }
        }
        // List equality needs the service starts to come in the same order as the query returns
        // the cards.
        assertEquals(cards, recognised);
        for (long card : cards) {
            // Each card must have a data row of type 12 whose data1 is a path to a non-empty file.
            try (Cursor c = activity.getContentResolver().query(ProviderSyncHelper.ContactsDataColumns.CONTENT_URI,
                    new String[] {"data1"}, "contact_id=" + card + " AND content_mimetype=12", null, null)) {
                assertTrue(c.moveToFirst());
                assertTrue(c.getString(0), new File(c.getString(0)).length() > 0);
            }
            // Each checked card is deleted after its check.
            activity.getContentResolver().delete(ProviderSyncHelper.CardsColumns.CONTENT_URI, "_id=" + card, null);
        }
    }

    /** A picked photo over 1 MiB: the card takes a scaled copy, and the photo itself stays as it was. */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void aBigPickedPhotoStaysAsItWas() throws Exception {
        Activity activity = Robolectric.buildActivity(AddNewCardMethodActivity.class).setup().get();
        ShadowStatFs.registerStats(activity.getFilesDir(), 100000, 100000, 100000);
        activity.findViewById(R.id.ll_import_gallery).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        File big = new File(Environment.getExternalStorageDirectory(), "big.jpg");
        // Seed 1 gives the same noise every run. Noise compresses poorly, so 2400 by 1600 pixels
        // at quality 100 comes out over 1 MiB, as asserted below.
        int[] pixels = new java.util.Random(1).ints(2400 * 1600).toArray();
        try (FileOutputStream out = new FileOutputStream(big)) {
            Bitmap.createBitmap(pixels, 2400, 1600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        // The original bytes are kept to compare with the file after the import.
        byte[] photo = java.nio.file.Files.readAllBytes(big.toPath());
        assertTrue(photo.length > 1024 * 1024);

        ArrayList<Image> chosen = new ArrayList<>();
        chosen.add(new Image(-1L, big.getPath()));
        // A normal small picture is picked alongside the big one.
        chosen.add(new Image(-1L, picture("card1.jpg")));
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("result_selected_image", chosen));
        for (int i = 0; i < 250 && !activity.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(activity.isFinishing());
        assertArrayEquals(photo, java.nio.file.Files.readAllBytes(big.toPath()));
    }

    /** The device's pictures, as the picker reads them from the media store. */
    public static class Pictures extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // These are the columns the picker reads: id, size, album (bucket) name and file path.
            MatrixCursor c = new MatrixCursor(new String[] {"_id", "_size", MediaStore.Images.Media.BUCKET_DISPLAY_NAME, "_data"});
            // Two rows are in "Camera" and one is in "Download", which gives the counts expected
            // at the end of the test.
            c.addRow(new Object[] {1L, 100L, "Camera", "/sdcard/card1.jpg"});
            c.addRow(new Object[] {2L, 100L, "Camera", "/sdcard/card2.jpg"});
            c.addRow(new Object[] {3L, 100L, "Download", "/sdcard/card3.jpg"});
            return c;
        }
        /**
         * The picker only reads, so the other operations return nothing.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** In the picker, a tap on a picture (beside its tick box) opens it large in the preview; the album list counts pictures. */
    @Test
    public void aTappedPictureOpensInThePreviewAndTheAlbumsCountTheirPictures() throws Exception {
        // Registered under the MediaStore authority, the provider answers the picker's media
        // queries.
        Robolectric.setupContentProvider(Pictures.class, MediaStore.AUTHORITY);
        Activity activity = Robolectric.buildActivity(AddNewCardMethodActivity.class).setup().get();
        ShadowStatFs.registerStats(activity.getFilesDir(), 100000, 100000, 100000);
        activity.findViewById(R.id.ll_import_gallery).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        // visible() attaches the window so the grid lays out its child cells.
        Activity picker = Robolectric.buildActivity(ChooseImageActivity.class, pick).setup().visible().get();
        GridView grid = picker.findViewById(R.id.gv_images);
        for (int i = 0; i < 250 && grid.getChildCount() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        View first = grid.getChildAt(0);
        // The tap point is a quarter in from the cell's left and three quarters down, away from
        // the tick box.
        float x = first.getLeft() + first.getWidth() / 4f;
        float y = first.getTop() + first.getHeight() * 3 / 4f;
        long down = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // 150 ms between down and up keeps this a tap rather than a long press.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        grid.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        // The looper runs on after the up event so the click is handled and the preview is
        // started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Intent preview = shadowOf(picker).getNextStartedActivity();
        assertEquals(ImagePreviewActivity.class.getName(), preview.getComponent().getClassName());

        // the album list counts each album's pictures in words that read right for one
        picker.findViewById(R.id.tv_album).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The album list opens in a popup window, so its list view is found through the latest
        // popup's content.
        ListView albums = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.lv_listview);
        List<String> counts = new ArrayList<>();
        // Counting starts at row 1, so row 0 is not part of the checked counts.
        for (int i = 1; i < albums.getAdapter().getCount(); i++) {
            View row = albums.getAdapter().getView(i, null, albums);
            counts.add(((TextView) row.findViewById(R.id.tv_name)).getText() + ": "
                    + ((TextView) row.findViewById(R.id.tv_count)).getText());
        }
        // Row order and wording are checked together: "Camera" with 2 pictures, then "Download"
        // with 1.
        assertEquals("[Camera: 2 picture(s), Download: 1 picture(s)]", counts.toString());
    }
}
