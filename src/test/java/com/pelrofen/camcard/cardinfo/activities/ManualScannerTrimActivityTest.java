/*
 * Drives the manual trim screen under Robolectric with native graphics. A card image is written to
 * a temporary file and tagged with image info, then the activity is started with that path. The
 * test polls the main looper until the background image load sets imageLoaded, reports an edited
 * region, and taps done. It then waits for the activity to finish and checks that the result is OK
 * and that the returned path decodes as a bitmap.
 */
package com.pelrofen.camcard.cardinfo.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Looper;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.CardImages;
import com.pelrofen.camcard.Util;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The manual trim screen cuts a card photo to the region and hands back the trimmed picture. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.pelrofen.BCRLite.CCApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ManualScannerTrimActivityTest {
    /**
     * JUnit makes a fresh folder for each test and deletes it afterwards, so the photo never
     * outlives the run.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void doneWritesTheTrimmedPicture() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File photo = CardImages.write(tmp.newFile("card.jpg"), CardImages.ADA);
        // the recognition service leaves the sizes and the card's corners on the original
        Util.appendImageInfo(photo.getPath(), "900,505,880,485,10,10,890,10,890,495,10,495");
        ManualScannerTrimActivity trim = Robolectric.buildActivity(ManualScannerTrimActivity.class,
                new Intent(app, ManualScannerTrimActivity.class).putExtra("MANUAL_TRIM_ORIGIN_FILE_PATH", photo.getPath()))
                .setup().get();
        // The test sleeps so the load can progress, then idles the paused main looper to deliver
        // what it posted. 100 rounds of 100 ms cap the wait at about 10 s, and the assertion below
        // reports a time-out.
        for (int n = 0; n < 100 && !trim.imageLoaded; n++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(trim.imageLoaded);

        // The test calls this directly rather than dragging a corner, since it sends no touch
        // input.
        trim.onRegionEdited(); // the edit view reports a moved corner
        trim.findViewById(R.id.manual_trim_done).performClick();
        // The same bounded polling as the load: finish() only shows in isFinishing once the looper
        // has run the posted work.
        for (int n = 0; n < 100 && !trim.isFinishing(); n++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(Activity.RESULT_OK, shadowOf(trim).getResultCode());
        // The extra key is read with the spelling the activity uses. decodeFile returns null when
        // the path holds no decodable image, so the assertion checks both the path and the file.
        String trimmed = shadowOf(trim).getResultIntent().getStringExtra("trimed_image_path");
        assertNotNull(BitmapFactory.decodeFile(trimmed));
    }
}
