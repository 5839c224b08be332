/*
 * Hands the capture screen a gallery-import result with two generated card pictures, then runs
 * each BCRService start the screen issued. Each started intent names a card id. The test waits for
 * each card's recognize state to reach 4 and checks that the card's content_mimetype 12 data row
 * points to a non-empty file. AsyncTasks run inline and graphics use native mode.
 */
package com.pelrofen.camcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import com.pelrofen.camcard.chooseimage.data.Image;
import com.pelrofen.camcard.provider.ProviderSyncHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Pictures picked from the gallery on the capture screen are recognised one after another into cards with thumbnails. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.pelrofen.BCRLite.CCApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BCRServiceTest {
    /**
     * Holds the generated pictures; JUnit deletes the folder after the test.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void importedOrdinaryPicturesAreAllRecognised() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Runs every AsyncTask inline on the calling thread, so work handed to them finishes
        // within the call that starts it.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        OpenInterfaceActivityTest.deviceHasStorage(app);
        BcrCaptureActivity capture = Robolectric.buildActivity(BcrCaptureActivity.class,
                new Intent(app, BcrCaptureActivity.class).putExtra("group_id", -1L)).setup().get();
        ArrayList<Image> chosen = new ArrayList<>();
        chosen.add(new Image(-1L, CardImages.write(tmp.newFile("ada.jpg"), CardImages.ADA).getPath()));
        chosen.add(new Image(-1L, CardImages.write(tmp.newFile("grace.jpg"), "Grace Hopper", "grace@navy.example.com").getPath()));
        // Delivers the picker's result the way the capture screen receives it, with the chosen
        // Image list under result_selected_image.
        capture.onActivityResult(51, Activity.RESULT_OK, new Intent().putExtra("result_selected_image", chosen));
        shadowOf(Looper.getMainLooper()).idle();

        ServiceController<BCRService> service = null;
        List<Long> cards = new ArrayList<>();
        // Drains every recorded service start and skips any not aimed at BCRService.
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            if (BCRService.class.getName().equals(started.getComponent().getClassName())) {
                // The service is created once, and later intents go to the same instance, as
                // happens while a started service is still running.
                service = service == null ? Robolectric.buildService(BCRService.class, started).create() : service.withIntent(started);
                // Start ids run 1, 2 and so on in the order the intents come out, and each card id
                // is read from its own intent.
                service.startCommand(0, cards.size() + 1);
                cards.add(started.getLongExtra("BCRService.cardId", -1));
            }
        }
        assertEquals(2, cards.size());
        for (long card : cards) {
            // Recognition goes on in the background; each card gets up to 600 polls of 200 ms,
            // about two minutes, before the assertion below reports its last state.
            for (int i = 0; i < 600 && OpenInterfaceActivityTest.recognizeState(app, card) != 4; i++) {
                Thread.sleep(200);
            }
            assertEquals(4, OpenInterfaceActivityTest.recognizeState(app, card));
            // data5 of the content_mimetype 12 row holds a file path, and the next assertion
            // passes that path as its message, so a failure names the file.
            try (Cursor c = app.getContentResolver().query(ProviderSyncHelper.ContactsDataColumns.CONTENT_URI,
                    new String[] {"data5"}, "contact_id=" + card + " AND content_mimetype=12", null, null)) {
                assertTrue(c.moveToFirst());
                assertTrue(c.getString(0), new File(c.getString(0)).length() > 0);
            }
        }
    }
}
