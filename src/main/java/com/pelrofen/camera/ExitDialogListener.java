/*
 * Finishes the given CameraActivity whichever dialog button was pressed.
 */
package com.pelrofen.camera;

import android.content.DialogInterface;

class ExitDialogListener implements DialogInterface.OnClickListener {

    final CameraActivity activity;

    ExitDialogListener(CameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
