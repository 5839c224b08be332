/*
 * Resets the activity's kickoffShown flag to false whenever the attached dialog is dismissed,
 * however that happens, so code reading the flag sees the dialog as gone.
 */
package com.pelrofen.camcard.infoflow;

import android.content.DialogInterface;

class CreatedInfoFlowDismissListener implements DialogInterface.OnDismissListener {
    final CreatedInfoFlowActivity activity;

    CreatedInfoFlowDismissListener(CreatedInfoFlowActivity createdInfoFlowActivity) {
        this.activity = createdInfoFlowActivity;
    }

    @Override // android.content.DialogInterface.OnDismissListener
    public void onDismiss(DialogInterface dialog) {
        this.activity.kickoffShown = false;
    }
}
