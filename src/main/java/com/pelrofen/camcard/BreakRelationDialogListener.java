/*
 * Handles the OK button of the break-relation dialog by closing whichever activity is current at
 * click time, but only if it is the contact editor, the scan assistant or the capture screen.
 */
package com.pelrofen.camcard;

import android.app.Activity;
import android.content.DialogInterface;

import com.pelrofen.camcard.mycard.ScanAssistantActivity;

class BreakRelationDialogListener implements DialogInterface.OnClickListener{

    final BreakRelationDialogRunnable owner;

    BreakRelationDialogListener(BreakRelationDialogRunnable owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The current activity is read again on click, since it may have changed after the dialog
        // was shown; null means there is nothing to close.
        Activity currentActivity = this.owner.application.mCurrentActivity;
        if (currentActivity == null)
            return;
        if (currentActivity instanceof EditContactActivity2
                || currentActivity instanceof ScanAssistantActivity
                || currentActivity instanceof BcrCaptureActivity) {
            this.owner.application.mCurrentActivity.finish();
        }
    }
}
