/*
 * Starts image picking and square cropping for an Activity or a Fragment, and results come back
 * through startActivityForResult with the caller's request code. pickImage asks any app that
 * returns image content. cropImage first tries the system crop intent; if no app handles it, it
 * opens CropImageActivity with the same input and output. Both crop paths write to the shared
 * tempPhotoPath, which is cleared before each launch, so the caller reads the result from that
 * file when its request code returns.
 */
package com.pelrofen.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.CropImageActivity;
import com.pelrofen.camcard.PathConstants;

import app.util.AppUtils;

import java.io.File;

public class ImagePickCropUtil {
    /**
     * Fixed crop output file under PathConstants.tmpDir; every crop reuses it, so each new crop
     * replaces the previous one.
     */
    public static String tempPhotoPath = AppUtils.buildStringTwo(new StringBuilder(), PathConstants.tmpDir, "tmp.jpg");

    public static void pickImage(Object owner, int requestCode) {
        // Owners that are neither an Activity nor a Fragment are ignored, and if no app handles
        // the pick intent the error is only logged.
        if ((owner instanceof Activity) || (owner instanceof Fragment)) {
            try {
                Intent intent = new Intent("android.intent.action.GET_CONTENT");
                intent.setType("image/*");
                if (owner instanceof Activity) {
                    ((Activity) owner).startActivityForResult(intent, requestCode);
                } else if (owner instanceof Fragment) {
                    ((Fragment) owner).startActivityForResult(intent, requestCode);
                }
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * isMax selects a 600 by 600 output instead of 180 by 180.
     */
    public static void cropImage(File picture, Object owner, int requestCode, boolean isMax) {
        boolean isActivity = owner instanceof Activity;
        if (isActivity || (owner instanceof Fragment)) {
            Context context;
            if (isActivity) {
                context = (Activity) owner;
            } else {
                context = ((Fragment) owner).getContext();
            }
            Uri uri = null;
            try {
                // The authority is the package name plus .fileprovider.provider and has to match a
                // provider declared by the app; if the lookup throws, uri stays null.
                uri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".fileprovider.provider", picture);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                File tempPicture = new File(tempPhotoPath);
                // Deleting the old output first keeps an earlier crop from being read as this
                // crop's result.
                if (tempPicture.exists()) {
                    tempPicture.delete();
                }
                Intent intent = new Intent("com.android.camera.action.CROP");
                // From API 24 the FileProvider content uri is sent with flag 1,
                // Intent.FLAG_GRANT_READ_URI_PERMISSION, so the crop app may read it; older
                // versions get a plain file uri.
                if (Build.VERSION.SDK_INT > 23) {
                    intent.addFlags(1);
                    intent.setDataAndType(uri, "image/*");
                } else {
                    intent.setDataAndType(Uri.fromFile(picture), "image/*");
                }
                intent.putExtra("crop", "true");
                // A 1 to 1 aspect with equal outputX and outputY keeps the crop square.
                intent.putExtra("aspectX", 1);
                intent.putExtra("aspectY", 1);
                intent.putExtra("scale", true);
                intent.putExtra("output", Uri.fromFile(new File(tempPhotoPath)));
                int size = isMax ? 600 : 180;
                intent.putExtra("outputX", size);
                intent.putExtra("outputY", size);
                // return-data false asks the cropper to write to the output uri instead of putting
                // the bitmap in the result intent.
                intent.putExtra("return-data", false);
                if (owner instanceof Activity) {
                    ((Activity) owner).startActivityForResult(intent, requestCode);
                } else if (owner instanceof Fragment) {
                    ((Fragment) owner).startActivityForResult(intent, requestCode);
                }
            } catch (ActivityNotFoundException e2) {
                // No system crop activity: fall back to the app's own crop screen
                Activity activity;
                File tempFile = new File(tempPhotoPath);
                if (tempFile.exists()) {
                    tempFile.delete();
                }
                if (isActivity) {
                    activity = (Activity) owner;
                } else if (owner instanceof Fragment) {
                    activity = ((Fragment) owner).getActivity();
                } else {
                    activity = null;
                }
                // The fallback screen takes the same data and output uri, but its size extras are
                // named outputW and outputH.
                Intent intent = new Intent(activity, CropImageActivity.class);
                if (Build.VERSION.SDK_INT > 23) {
                    intent.addFlags(1);
                    intent.setDataAndType(uri, "image/*");
                } else {
                    intent.setDataAndType(Uri.fromFile(picture), "image/*");
                }
                intent.putExtra("output", Uri.fromFile(new File(tempPhotoPath)));
                int widthSize = 180;
                int heightSize = 180;
                if (isMax) {
                    widthSize = 600;
                    heightSize = 600;
                }
                intent.putExtra("outputW", widthSize);
                intent.putExtra("outputH", heightSize);
                if (isActivity) {
                    ((Activity) owner).startActivityForResult(intent, requestCode);
                } else if (owner instanceof Fragment) {
                    ((Fragment) owner).startActivityForResult(intent, requestCode);
                }
            } catch (Exception e3) {
                // Any other failure to launch the crop shows the photoPickerNotFoundText toast on
                // the owner's activity.
                Toast.makeText(isActivity ? (Activity) owner : owner instanceof Fragment ? ((Fragment) owner).getActivity() : null, R.string.photoPickerNotFoundText, Toast.LENGTH_LONG).show();
            }
        }
    }
}
