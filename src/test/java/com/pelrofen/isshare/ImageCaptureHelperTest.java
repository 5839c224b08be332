/*
 * Checks that ImageCaptureHelper.startCapture asks the camera, through ACTION_IMAGE_CAPTURE
 * started for a result, to write its picture to a file inside the app's files folder. It also
 * checks that the file is handed over as a content URI from the app's FileProvider rather than as
 * a raw path.
 */
package com.pelrofen.isshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

/** The camera is asked to write its picture into the app's file, shared through the FileProvider. */
@RunWith(RobolectricTestRunner.class)
public class ImageCaptureHelperTest {

    @Test
    public void cameraGetsTheAppsFileAsOutput() {
        // A bare Activity is enough as the host, because startCapture only needs something to
        // start an activity for a result.
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        File target = new File(activity.getFilesDir(), "imgs/card.jpg");
        // startCapture returns true, and it creates the missing imgs folder before launching the
        // camera.
        assertTrue(ImageCaptureHelper.startCapture(activity, target.getPath(), 102));
        assertTrue(target.getParentFile().isDirectory());

        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(102, started.requestCode);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.intent.getAction());
        Uri output = started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertNotNull(output);
        assertEquals("content", output.getScheme());
        // The URI authority is the package name followed by ".fileprovider.provider". That value
        // has to match the provider the app declares, or the camera could not open the file.
        assertEquals(activity.getPackageName() + ".fileprovider.provider", output.getAuthority());
        // Only the end of the path is checked, since the provider maps the files folder to a path
        // of its own.
        assertTrue(output.getPath().endsWith("imgs/card.jpg"));
    }
}
