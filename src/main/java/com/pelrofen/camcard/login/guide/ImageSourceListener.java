package com.pelrofen.camcard.login.guide;

import android.Manifest;
import android.content.DialogInterface;

import androidx.core.app.ActivityCompat;

import com.pelrofen.util.PermissionRequester;

/**
 * The avatar source of the guide's info page: 0 takes a photo, 1 picks a picture. Each asks for
 * its permission; the page opens the camera (123) or the picker (9999) once it is granted.
 */
class ImageSourceListener implements DialogInterface.OnClickListener {
    final GuideDigitalInfoActivity activity;

    ImageSourceListener(GuideDigitalInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == 0) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, 123);
        } else {
            ActivityCompat.requestPermissions(activity, new String[]{PermissionRequester.getImagePermission()}, 9999);
        }
    }
}
