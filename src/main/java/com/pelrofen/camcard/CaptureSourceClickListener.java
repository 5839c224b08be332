/*
 * Handles the choice in the contact editor's capture-source dialog. Item 0 takes a photo, either
 * with the system camera after a CAMERA permission request or with the in-app capture screen. Item
 * 1 picks an existing image, and item 2 opens dialog 104. Both photo paths need an SD card and
 * show a toast when it is missing. Each choice is logged with its own trace code.
 */
package com.pelrofen.camcard;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import com.pelrofen.BCRLite.R;
import com.pelrofen.log.LogAgent2;
import com.pelrofen.util.PermissionRequester;

class CaptureSourceClickListener implements android.content.DialogInterface.OnClickListener {
    final EditContactActivity2 activity;

    CaptureSourceClickListener(EditContactActivity2 editContactActivity2) {
        activity = editContactActivity2;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int i)
    {
        // Dismissed first so the dialog is gone whatever branch follows, including item 2, which
        // opens another dialog.
        dialoginterface.dismiss();
        if(i != 0)
        {
            if(i != 1)
            {
                if(i == 2)
                {
                    LogAgent2.trace(5124);
                    activity.showDialog(104);
                }
            } else
            {
                if(Util.isSdCardAvailable())
                {
                    activity.pickImage(3025);
                } else
                {
                    Toast.makeText(activity, R.string.sdcard_not_enough, Toast.LENGTH_LONG).show();
                }
                // Logged even when no SD card was found, as 1058 is for the camera path.
                LogAgent2.trace(1059);
            }
        } else
        {
            if(Util.isSdCardAvailable())
            {
                boolean flag = activity.prefs.getBoolean("setting_use_system_camera", false);
                if(flag)
                {
                    // The camera is not started here; 3026 is kept on the activity until the
                    // answer to permission request 121 comes back.
                    activity.pendingPhotoSource = 3026;
                    PermissionRequester.requestPermission(activity, "android.permission.CAMERA", 121, false, activity.getString(R.string.cc659_open_camera_permission_warning));
                } else
                {
                    // When the system camera is off, the in-app capture screen opens without a
                    // permission request and returns under code 3024. The back-side capture is
                    // BcrCaptureActivity returning its trimmed picture (image_path,
                    // trimed_image_path), as the profile's capture asks for it.
                    Intent intent = new Intent(activity.getApplicationContext(), BcrCaptureActivity.class);
                    intent.putExtra("EXTRA_FRONT_IMAGE_ONLY_TRIM", true);
                    intent.putExtra("is_return_image", true);
                    // Result code 3024 tells this capture apart from the gallery pick (3025) and
                    // the system camera (3026) when results return to the editor.
                    activity.startActivityForResult(intent, 3024);
                }
            } else
            {
                Toast.makeText(activity, R.string.sdcard_not_enough, Toast.LENGTH_LONG).show();
            }
            LogAgent2.trace(1058);
        }
    }
}
