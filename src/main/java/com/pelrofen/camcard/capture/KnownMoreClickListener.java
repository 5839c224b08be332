/*
 * Neutral-button handler for the logged-out dialog; the dialog opens cloud settings only for a
 * logged-in, cloud-enabled account.
 */
package com.pelrofen.camcard.capture;

import android.content.DialogInterface;

class KnownMoreClickListener implements DialogInterface.OnClickListener {
    final DpsGuideDialogFragment dialogFragment;

    KnownMoreClickListener(DpsGuideDialogFragment dialogFragment) {
        this.dialogFragment = dialogFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialogFragment.openCloudSettingIfNeeded();
    }
}
