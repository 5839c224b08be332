/*
 * Builds the crop activity from an image intent that carries an output file URI and an output
 * width and height, then selects the crop menu item directly. For a readable 400 by 300 blue JPEG,
 * the activity must finish with RESULT_OK and the output must decode at the asked 180 by 180. For
 * an empty file it only has to finish. The temporary folder rule gives each test its own files.
 */
package com.pelrofen.camcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;

import com.pelrofen.BCRLite.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class CropImageActivityTest {
    /**
     * JUnit creates this folder before each test and deletes it afterwards.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void cropWritesTheOutputImageAtTheAskedSize() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Util.initAppContext(app);
        File source = tmp.newFile("card.jpg");
        // The 400 by 300 source differs from the 180 square asked for, so a passing size check
        // shows the output was sized by the extras and not copied.
        Bitmap card = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        card.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(source)) {
            card.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        File output = new File(tmp.getRoot(), "avatar.jpg");
        Intent intent = new Intent(app, CropImageActivity.class).setDataAndType(Uri.fromFile(source), "image/*")
                .putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(output)).putExtra("outputW", 180).putExtra("outputH", 180);
        CropImageActivity activity = Robolectric.buildActivity(CropImageActivity.class, intent).setup().get();

        // The menu callback is called directly with a RoboMenuItem holding the crop id, as a
        // toolbar tap would call it.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_crop));

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // decodeFile returns null for a missing or undecodable file, so the not-null check also
        // proves a real image was written.
        Bitmap cropped = BitmapFactory.decodeFile(output.getPath());
        assertNotNull(cropped);
        assertEquals(180, cropped.getWidth());
        assertEquals(180, cropped.getHeight());
    }

    /** A picture that cannot be read, then Crop: the screen closes instead of crashing. */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void cropOfAnUnreadablePictureClosesTheScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Util.initAppContext(app);
        // newFile creates an empty file, so the source exists but holds no image data.
        File source = tmp.newFile("broken.jpg");
        Intent intent = new Intent(app, CropImageActivity.class).setDataAndType(Uri.fromFile(source), "image/*")
                .putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(tmp.getRoot(), "avatar.jpg")))
                .putExtra("outputW", 180).putExtra("outputH", 180);
        CropImageActivity activity = Robolectric.buildActivity(CropImageActivity.class, intent).setup().get();

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_crop));

        assertTrue(activity.isFinishing());
    }
}
