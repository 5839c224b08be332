package com.pelrofen.camcard.api;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.pelrofen.nativelib.QREngine;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Another app asks for the code on a card picture to be read, and gets the text back. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.pelrofen.BCRLite.CCApplication.class)
public class OpenRecognitionActivityTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void qrRequestReturnsTheDecodedText() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        String vcard = "BEGIN:VCARD\nVERSION:3.0\nFN:Ada Lovelace\nEND:VCARD";
        File code = new File(tmp.getRoot(), "code.png");
        QREngine.encodeToFile(vcard, code.getPath());

        Intent request = new Intent("com.pelrofen.camcard.RECOG_QR", Uri.fromFile(code), app, OpenRecognitionActivity.class);
        Activity activity = Robolectric.buildActivity(OpenRecognitionActivity.class, request).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(vcard, shadowOf(activity).getResultIntent().getStringExtra(Intent.EXTRA_RETURN_RESULT));
    }
}
