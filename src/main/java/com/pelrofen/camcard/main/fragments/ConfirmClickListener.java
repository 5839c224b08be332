/*
 * Dialog button listener that logs an event and then passes the stored items, together with the
 * dialog, to the owner's startDelete.
 */
package com.pelrofen.camcard.main.fragments;

import android.content.DialogInterface;

import com.pelrofen.log.LogAgent2;

import java.util.ArrayList;

class ConfirmClickListener implements DialogInterface.OnClickListener {

    final DeleteConfirmDialogFragment owner;
    final ArrayList items;

    ConfirmClickListener(DeleteConfirmDialogFragment owner,
            ArrayList items) {
        this.owner = owner;
        this.items = items;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        LogAgent2.logEvent(5051);
        this.owner.startDelete(this.items, dialog);
    }
}
