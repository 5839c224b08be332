/*
 * Starts ViewImageActivity with a picture written into the app's files folder, and checks that the
 * activity finishes at once without writing a copy into the card images folder.
 */
package com.pelrofen.camcard;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = com.pelrofen.BCRLite.CCApplication.class)
public class ViewImageActivityTest {
    /** A picked image path inside the app's own data folder is not copied into the card images. */
    @Test
    public void pickedPathInTheAppDataFolderIsNotCopied() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File picture = CardImages.write(new File(app.getFilesDir(), "card.jpg"), CardImages.ADA);
        // The copy's path is deleted first, so a file left by another test cannot fail the check.
        File copy = new File(PathConstants.imgsDir + ".jpg");
        copy.delete();
        Intent intent = new Intent(app, ViewImageActivity.class).putExtra("addCardsImgPath", picture.getPath());

        // setup runs create, start and resume, so any copy would already have been written by this
        // point.
        ViewImageActivity activity = Robolectric.buildActivity(ViewImageActivity.class, intent).setup().get();

        assertTrue(activity.isFinishing());
        assertFalse(copy.exists());
    }
}
