/*
 * Handles the positive button of the delete-confirmation dialog: it logs a click_delete action and
 * starts a new thread running ContactSyncDeleteTask, so the network delete stays off the UI
 * thread.
 */
package com.pelrofen.camcard.contactsync;

import android.content.DialogInterface;

import com.pelrofen.logagent.LogAgent;

class ContactSyncDeleteConfirmListener implements DialogInterface.OnClickListener {
    final ContactSyncDetailActivity activity;

    ContactSyncDeleteConfirmListener(ContactSyncDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        LogAgent.action("CCContactsList", "click_delete", null);
        new Thread(new ContactSyncDeleteTask(this)).start();
    }
}
