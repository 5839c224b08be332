/*
 * Handles the cancel button of the delete confirmation by logging a cancel action tagged with the
 * ecard id; nothing is deleted, and the dialog closes itself.
 */
package com.pelrofen.camcard.multiCards;

import android.content.DialogInterface;

import com.pelrofen.logagent.LogAgent;

class CancelDeleteListener implements DialogInterface.OnClickListener {
    final String ecardId;

    CancelDeleteListener(ItemClickListener itemClick, String id) {
        this.ecardId = id;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        LogAgent.action("CCMultiCard", "click_delete_card_cancel"
                , LogAgent.json().add("ecard_id", ecardId).get());
    }
}
