/*
 * Dialog button handler for the delete confirmation that logs the confirm action, then hands
 * control to the detail activity's loadCardInBackground.
 */
package com.pelrofen.camcard.cloudsync;

import android.content.DialogInterface;

import com.pelrofen.logagent.LogAgent;

class DeleteConfirmListener implements DialogInterface.OnClickListener {
    final SalesForceCardDetailActivity activity;

        DeleteConfirmListener(SalesForceCardDetailActivity salesForceCardDetailActivity) {
        this.activity = salesForceCardDetailActivity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        LogAgent.action("CCSalesforceCardDetail", "click_delete_sure", null);
        activity.loadCardInBackground();
    }
}
