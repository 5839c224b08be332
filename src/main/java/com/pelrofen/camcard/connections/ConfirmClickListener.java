/*
 * Click handler for a delete dialog's confirm button. Whatever button index the dialog reports, it
 * passes the ConnectionItem2 captured at construction to NewCardsActivity.deleteItem.
 */
package com.pelrofen.camcard.connections;

import android.content.DialogInterface;

import com.pelrofen.camcard.connections.entity.ConnectionItem2;

/**
 * The delete dialog's confirm button: the request or recommendation is removed.
 */
class ConfirmClickListener implements DialogInterface.OnClickListener {

    final NewCardsActivity activity;


    /**
     * Fixed when the dialog is built, so the click always deletes the entry the dialog was opened
     * for.
     */
    final ConnectionItem2 entity;

    ConfirmClickListener(NewCardsActivity activity, ConnectionItem2 entity) {
        this.activity = activity;
        this.entity = entity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.activity.deleteItem(this.entity);
    }

}
