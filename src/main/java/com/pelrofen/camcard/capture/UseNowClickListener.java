/*
 * Neutral-button handler for the logged-in dialog; it opens cloud settings through the dialog when
 * cloud features are enabled.
 */
package com.pelrofen.camcard.capture;

import android.content.DialogInterface;

class UseNowClickListener implements DialogInterface.OnClickListener {
    final DpsGuideDialogFragment dialogFragment;

    UseNowClickListener(DpsGuideDialogFragment dialogFragment) {
        this.dialogFragment = dialogFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialogFragment.openCloudSettingIfNeeded();
    }
}
