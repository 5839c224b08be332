/*
 * Sends OpenRecognitionActivity the requests another app would make: read a QR picture, photograph
 * and read a card, read a card picture, and read and keep a card. Each test grants storage and
 * camera permissions and makes AsyncTasks run on the calling thread. It then idles the main looper
 * so that posted results land before the result code and the text in EXTRA_RETURN_RESULT are
 * checked. The camera case drives CaptureImageActivity by hand and passes its result back, because
 * the shadows only record the started activity. The keeping case then opens main through
 * CardHolderJobsTest's helpers and checks the saved card's row and page.
 */
package com.pelrofen.camcard.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.net.Uri;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.CaptureImageActivity;
import com.pelrofen.camcard.CardImages;
import com.pelrofen.camcard.capture.CaptureImageFragment;
import com.pelrofen.camcard.cardholder.CardHolderJobsTest;
import com.pelrofen.camcard.cardinfo.fragments.CardViewFragment;
import com.pelrofen.camcard.main.activitys.MainActivity;
import com.pelrofen.nativelib.QREngine;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Another app asks for the code on a card picture to be read, and gets the text back. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.pelrofen.BCRLite.CCApplication.class)
public class OpenRecognitionActivityTest {
    /**
     * Pictures written here are deleted after each test.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void qrRequestReturnsTheDecodedText() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA);
        // Each AsyncTask's background work then runs at once on the thread that executes it, so
        // there are no worker threads to wait for.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        String vcard = "BEGIN:VCARD\nVERSION:3.0\nFN:Ada Lovelace\nEND:VCARD";
        File code = new File(tmp.getRoot(), "code.png");
        try (FileOutputStream out = new FileOutputStream(code)) {
            // Draws a 320 by 320 code of the vCard and saves it as PNG; the quality of 100 has no
            // effect on PNG.
            QREngine.generateBitmap(vcard, 320, 320, true).compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        // The picture is sent as the intent's data uri.
        Intent request = new Intent("com.pelrofen.camcard.RECOG_QR", Uri.fromFile(code), app, OpenRecognitionActivity.class);
        Activity activity = Robolectric.buildActivity(OpenRecognitionActivity.class, request).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The decoded text must equal the encoded vCard exactly, line breaks included.
        assertEquals(vcard, shadowOf(activity).getResultIntent().getStringExtra(Intent.EXTRA_RETURN_RESULT));
    }

    /** Another app asks for a card to be photographed and read: the one-picture camera takes it, and the caller gets the card as a vCard. */
    @Test
    public void cameraRequestReturnsTheRecognisedCard() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The camera request carries no data, only the languages extra as a one-byte array.
        Intent request = new Intent("com.pelrofen.camcard.ACTION_CAM_REG", null, app, OpenRecognitionActivity.class)
                .putExtra("com.pelrofen.camcard.EXTRA_LANGUAGES", new byte[] {1});
        Activity activity = Robolectric.buildActivity(OpenRecognitionActivity.class, request).setup().get();
        // The activity asks for permission first, and the camera starts only after the answer
        // below.
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // the system answers at once for a granted permission
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        Intent camera = shadowOf(activity).getNextStartedActivity();
        assertEquals(CaptureImageActivity.class.getName(), camera.getComponent().getClassName());

        // The capture activity is built from the recorded intent, as the system would start it.
        CaptureImageActivity capture = Robolectric.buildActivity(CaptureImageActivity.class, camera).setup().get();
        CaptureImageFragment shot = (CaptureImageFragment) capture.getSupportFragmentManager().findFragmentById(R.id.extra_content_panel);
        // The bytes of a written card picture go in as one 900 by 505 preview frame, which is
        // enough for the fragment to finish with a result.
        shot.onPreviewFrame(Files.readAllBytes(CardImages.write(tmp.newFile("card.jpg"), CardImages.ADA).toPath()), 900, 505);

        assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
        // The result's data uri names a file that holds the taken picture.
        assertTrue(new File(shadowOf(capture).getResultIntent().getData().getPath()).length() > 0);

        // The capture result is passed back to the requester by hand, together with the intent it
        // started.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, shadowOf(capture).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        // while it is read the picture shows as taken, as large as the screen's shorter side allows
        Bitmap shown = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.cardImageView)).getDrawable()).getBitmap();
        // The shown picture is landscape like the card, more than 160 and at most 320 pixels wide.
        assertTrue(shown.getWidth() + "x" + shown.getHeight(), shown.getWidth() > shown.getHeight()
                && shown.getWidth() <= 320 && shown.getWidth() > 160);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        String vcard = shadowOf(activity).getResultIntent().getStringExtra(Intent.EXTRA_RETURN_RESULT);
        assertTrue(vcard, vcard.contains("Ada Lovelace") && vcard.contains("ada@engines.example.com"));
    }

    /** A card picture sent without a choice of languages is read in the languages already set. */
    @Test
    public void aCardSentWithoutLanguagesIsRead() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // A card picture drawn from three lines of text.
        File picture = CardImages.write(tmp.newFile("grace.jpg"), "Grace Brewster", "grace@navy.example.com", "Tel: +1 212 555 0100");
        // Unlike the camera request, this one carries no languages extra.
        Intent request = new Intent("com.pelrofen.camcard.RECOG_CARD", Uri.fromFile(picture), app, OpenRecognitionActivity.class);
        Activity activity = Robolectric.buildActivity(OpenRecognitionActivity.class, request).setup().get();
        // Idling lets the recognition started during setup deliver its result.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(shadowOf(activity).getResultIntent().getStringExtra(Intent.EXTRA_RETURN_RESULT).contains("Grace Brewster"));
    }

    /**
     * Another app asks for a card picture to be read and kept: it gets the vCard, and the card holder lists the card
     * with its picture, whose page opens as the card holder opens it.
     */
    @Test
    public void aCardKeptForAnotherAppIsListedWithItsPictureAndOpens() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Empties the card holder so the kept card is the only one listed.
        CardHolderJobsTest.clearCards(app);
        File picture = CardImages.write(tmp.newFile("grace.jpg"), "Grace Brewster", "grace@navy.example.com", "Tel: +1 212 555 0100");
        Intent request = new Intent("com.pelrofen.camcard.RECOG_CARD", Uri.fromFile(picture), app, OpenRecognitionActivity.class)
                .putExtra("com.pelrofen.camcard.EXTRA_LANGUAGES", new byte[] {1})
                .putExtra("com.pelrofen.camcard.EXTRA_SAVE_LOCAL", true);
        Activity activity = Robolectric.buildActivity(OpenRecognitionActivity.class, request).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(shadowOf(activity).getResultIntent().getStringExtra(Intent.EXTRA_RETURN_RESULT).contains("Grace Brewster"));

        MainActivity main = CardHolderJobsTest.startMain(app);
        ListView list = main.findViewById(R.id.lv_people);
        // a header row, the card, a footer row
        assertEquals(3, list.getAdapter().getCount());
        // Position 1 is the card, just after the header row.
        View row = list.getAdapter().getView(1, null, list);
        // Lets the row's picture finish loading before it is checked.
        CardHolderJobsTest.settle();
        assertEquals("Grace Brewster", ((TextView) row.findViewById(R.id.nameText)).getText().toString());
        assertTrue(((ImageView) row.findViewById(R.id.cardImageView)).getDrawable() instanceof BitmapDrawable);
        // Clicking the row records the start of the card page instead of opening it.
        list.performItemClick(row, 1, list.getAdapter().getItemId(1));
        Intent page = shadowOf(main).getNextStartedActivity();
        // The card page built from that intent must not finish during setup.
        assertFalse(Robolectric.buildActivity(CardViewFragment.Activity.class, page).setup().get().isFinishing());
    }
}
