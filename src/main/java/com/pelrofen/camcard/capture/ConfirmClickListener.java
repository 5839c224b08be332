/*
 * Positive-button handler used when the user is logged in; it forwards onUseRightNow to the
 * dialog's listener, or does nothing if none is set.
 */
package com.pelrofen.camcard.capture;

import android.content.DialogInterface;

class ConfirmClickListener implements DialogInterface.OnClickListener {
    final DpsGuideDialogFragment dialogFragment;

    ConfirmClickListener(DpsGuideDialogFragment dialogFragment) {
        this.dialogFragment = dialogFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (dialogFragment.listener != null) {
            dialogFragment.listener.onUseRightNow();
        }
    }
}
