/*
 * Acts on a choice in the picture-source dialog through the dialog's listener field, which it
 * casts to CreatedInfoFlowImagePicker and skips when null. Item 0 leads to the camera: a photo is
 * taken at once when the picker's activity already records camera permission, and otherwise the
 * permission is requested. Item 1 calls pickImages, and any other index does nothing.
 */
package com.pelrofen.camcard.infoflow;

import android.app.Activity;
import android.content.DialogInterface;

import com.pelrofen.BCRLite.R;
import com.pelrofen.util.PermissionRequester;

class CameraPermissionClickListener implements DialogInterface.OnClickListener {

    final CreatedInfoFlowActivity.ChoosePicDialog limitHolder;

    CameraPermissionClickListener(CreatedInfoFlowActivity.ChoosePicDialog choosePicDialog) {
        this.limitHolder = choosePicDialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which != 0) {
            if (which == 1) {
                Object callback = this.limitHolder.listener;
                if (callback != null) {
                    ((CreatedInfoFlowImagePicker) callback).pickImages();
                }
            }
        } else {
            CreatedInfoFlowActivity.ChoosePicDialog choosePicDialog = this.limitHolder;
            if (choosePicDialog.listener != null) {
                CreatedInfoFlowImagePicker picker = (CreatedInfoFlowImagePicker) choosePicDialog.listener;
                if (picker.activity.cameraPermissionGranted) {
                    picker.activity.takePhoto();
                } else {
                    Activity pickerActivity = picker.activity;
                    // Request code 123 tags this CAMERA request, and the warning string is passed
                    // to the requester along with it.
                    PermissionRequester.requestPermission(pickerActivity, "android.permission.CAMERA", 123, false, pickerActivity.getString(R.string.cc659_open_camera_permission_warning));
                }
            }
        }

    }
}
