package com.pelrofen.cardedit;

import android.Manifest;
import android.content.DialogInterface;

import com.pelrofen.util.PermissionRequester;

/**
 * The picture source for the user's own card background: the first item asks for the camera
 * (request 123), the other for the pictures (request 9999); the fragment's permission result
 * opens the camera or the picture chooser.
 */
final class BgOptionClickListener implements DialogInterface.OnClickListener {
    final CardStyleHorizontalEditFragment fragment;

    BgOptionClickListener(CardStyleHorizontalEditFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (which == 0) {
            fragment.requestPermissions(new String[]{Manifest.permission.CAMERA}, 123);
        } else {
            fragment.requestPermissions(new String[]{PermissionRequester.getImagePermission()}, 9999);
        }
    }
}
