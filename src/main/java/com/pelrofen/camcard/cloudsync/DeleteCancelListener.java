/*
 * Dialog button handler that only records a cancel-delete action under the card detail event page;
 * the constructor argument is not kept.
 */
package com.pelrofen.camcard.cloudsync;

import android.content.DialogInterface;

import com.pelrofen.logagent.LogAgent;

class DeleteCancelListener implements DialogInterface.OnClickListener {
    DeleteCancelListener(SalesForceCardDetailActivity salesForceCardDetailActivity) {
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        LogAgent.action("CCSalesforceCardDetail", "click_delete_cancel", null);
    }
}
