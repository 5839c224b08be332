/*
 * Dialog button handler that finishes the held creation activity on any click. It sets no result
 * itself.
 */
package com.pelrofen.camcard.infoflow;

import android.content.DialogInterface;

class CreatedInfoFlowFinishListener implements DialogInterface.OnClickListener {
    final CreatedInfoFlowActivity activity;

    CreatedInfoFlowFinishListener(CreatedInfoFlowActivity createdInfoFlowActivity) {
        this.activity = createdInfoFlowActivity;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialog, int which) {
        this.activity.finish();
    }
}
