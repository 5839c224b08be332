package com.pelrofen.isshare;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;

/** Opens the camera app to take one picture into a file of the app. */
public class ImageCaptureHelper {

    private ImageCaptureHelper() {
    }

    /**
     * Starts the camera for a result with requestCode; the picture is written to imagePath (its
     * folder is made when missing), shared through the app's FileProvider
     * ("<package>.fileprovider.provider"). False when no camera app answers or the file cannot be
     * shared.
     */
    public static boolean startCapture(Activity activity, String imagePath, int requestCode) {
        File file = new File(imagePath);
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        Uri output;
        try {
            output = FileProvider.getUriForFile(activity,
                    activity.getApplicationContext().getPackageName() + ".fileprovider.provider", file);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return false;
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivityForResult(intent, requestCode);
            return true;
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }
}
