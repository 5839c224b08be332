/*
 * Handles the pick-source menu of the contact editor: it takes a photo, picks an image through
 * ImagePickCropUtil, or picks one through the activity itself, each only when there is enough
 * storage.
 */
package com.pelrofen.camcard;

import android.content.DialogInterface;
import android.widget.Toast;

import com.pelrofen.BCRLite.R;
import com.pelrofen.log.LogAgent2;
import com.pelrofen.util.ImagePickCropUtil;

/**
 * click listener for the pick button
 */
class EditContactSourceListener implements DialogInterface.OnClickListener{
    final EditContactActivity2 activity;

    EditContactSourceListener(EditContactActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The menu is dismissed before any branch runs, including unknown indices.
        dialog.dismiss();
        switch (which) {
            default: break;
            case 0:
                if (Util.hasEnoughStorage())
                    activity.takePhoto(3023);
                else
                    Toast.makeText(activity, R.string.sdcard_not_enough, Toast.LENGTH_LONG).show();
                // The event is logged whether or not storage was sufficient.
                LogAgent2.logEvent(1032);
                break;
            case 1:
                if (Util.hasEnoughStorage())
                    ImagePickCropUtil.pickImage(activity, 3022);
                else
                    Toast.makeText(activity, R.string.sdcard_not_enough, Toast.LENGTH_LONG).show();
                LogAgent2.logEvent(1033);
                break;
            case 2: {
                if (Util.hasEnoughStorage())
                    activity.pickImage(3028);
                else
                    Toast.makeText(activity, R.string.sdcard_not_enough, Toast.LENGTH_LONG).show();
                // Items 1 and 2 log the same event 1033.
                LogAgent2.logEvent(1033);
            } break;
        }
    }
}
