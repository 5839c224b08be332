/*
 * Negative-button handler for the guide dialog; it forwards a cancel to the dialog's listener and
 * does nothing if no listener was set.
 */
package com.pelrofen.camcard.capture;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
    final DpsGuideDialogFragment dialogFragment;

    CancelClickListener(DpsGuideDialogFragment dialogFragment) {
        this.dialogFragment = dialogFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (dialogFragment.listener != null) {
            dialogFragment.listener.onCancel();
        }
    }
}
