/*
 * Handles the four items of the contact editor's image-source dialog: camera, gallery, file, and a
 * fourth item that opens dialog 105. Each of the first three logs an analytics event and starts
 * its flow only when storage is sufficient; otherwise it shows a long toast.
 */
package com.pelrofen.camcard;

import android.Manifest;
import android.content.DialogInterface;
import android.widget.Toast;

import com.pelrofen.BCRLite.R;
import com.pelrofen.log.LogAgent2;
import com.pelrofen.util.ImagePickCropUtil;

class ImageSourceClickListener implements DialogInterface.OnClickListener {
    final EditContactActivity2 activity;

    ImageSourceClickListener(EditContactActivity2 activity) {

        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case 0: // 照相
                if (Util.hasEnoughStorage()) {
                    LogAgent2.logEvent(5125);
                    // pendingPhotoSource is set before the permission request, so 3023 is already
                    // in place when the permission result arrives; 121 is the request code and the
                    // final string is the warning text.
                    activity.pendingPhotoSource = 3023;
                    com.pelrofen.util.PermissionRequester.requestPermission(activity,
                            Manifest.permission.CAMERA, 121, false,
                            activity.getString(R.string.cc659_open_camera_permission_warning));
                } else {
                    Toast.makeText(activity, R.string.sdcard_not_enough,
                            Toast.LENGTH_LONG).show();
                }
                break;
            case 1: // 相册
                if (Util.hasEnoughStorage()) {
                    LogAgent2.logEvent(5126);
                    // The gallery pick uses request code 3022 and the file pick uses 3028, so the
                    // two results can be told apart.
                    ImagePickCropUtil.pickImage(activity, 3022);
                } else {
                    Toast.makeText(activity, R.string.sdcard_not_enough,
                            Toast.LENGTH_LONG).show();
                }
                break;
            case 2: // 文件
                if (Util.hasEnoughStorage()) {
                    LogAgent2.logEvent(5127);
                    activity.pickImage(3028);
                } else {
                    Toast.makeText(activity, R.string.sdcard_not_enough,
                            Toast.LENGTH_LONG).show();
                }
                break;
            case 3:
                // This item skips the storage check.
                activity.showDialog(105);
                break;
            // Any other index does nothing.
            default:
                break;
        }
    }
}
