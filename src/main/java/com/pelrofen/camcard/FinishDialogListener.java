/*
 * Dialog listener that finishes the capture activity whichever button is clicked.
 */
package com.pelrofen.camcard;

import android.content.DialogInterface;

class FinishDialogListener implements DialogInterface.OnClickListener {
    final BcrCaptureActivity activity;

    FinishDialogListener(BcrCaptureActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        activity.finish();
    }
}
