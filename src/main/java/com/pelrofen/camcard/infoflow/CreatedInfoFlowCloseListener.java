/*
 * Dialog button handler that finishes the creation activity it holds on any click, whatever button
 * index arrives.
 */
package com.pelrofen.camcard.infoflow;

import android.content.DialogInterface;

class CreatedInfoFlowCloseListener implements DialogInterface.OnClickListener {
    final CreatedInfoFlowActivity activity;

    CreatedInfoFlowCloseListener(CreatedInfoFlowActivity createdInfoFlowActivity) {
        this.activity = createdInfoFlowActivity;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialog, int which) {
        this.activity.finish();
    }
}
