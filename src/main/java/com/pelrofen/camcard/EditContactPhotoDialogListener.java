/*
 * Handles the contact photo menu: item 0 takes a photo, item 1 picks an image, item 2 opens dialog
 * 105, and any other index does nothing.
 */
package com.pelrofen.camcard;

import android.content.DialogInterface;
import android.widget.Toast;

import com.pelrofen.BCRLite.R;
import com.pelrofen.log.LogAgent2;
import com.pelrofen.util.ImagePickCropUtil;

/**
 * 编辑名片头像点击
 */
class EditContactPhotoDialogListener implements DialogInterface.OnClickListener {

    final EditContactActivity2 activity;

    EditContactPhotoDialogListener(EditContactActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            default:
                break;
            case 0:
                // Both image sources need enough storage; when storage is short, a toast is shown
                // and no event is logged.
                if (Util.hasEnoughStorage()) {
                    LogAgent2.logEvent(5125);
                    // A taken photo uses request code 3023, while a picked image uses 3022.
                    activity.takePhoto(3023);
                } else {
                    Toast.makeText(activity, R.string.sdcard_not_enough, Toast.LENGTH_LONG).show();
                }
                break;
            case 1:
                if (Util.hasEnoughStorage()) {
                    LogAgent2.logEvent(5126);
                    ImagePickCropUtil.pickImage(activity, 3022);
                } else {
                    Toast.makeText(activity, R.string.sdcard_not_enough, Toast.LENGTH_LONG).show();
                }
                break;
            case 2:
                // Index 2 neither checks storage nor logs an event.
                activity.showDialog(105);
                break;
        }
    }
}
