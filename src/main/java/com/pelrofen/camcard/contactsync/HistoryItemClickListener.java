/*
 * Binds one backup history entry to its row: a tap hands that same entry to the adapter's listener
 * through onHistoryClick, so the listener gets the entry the row was built for.
 */
package com.pelrofen.camcard.contactsync;

import android.view.View;

import com.pelrofen.tianshu.contactsync.ContactSyncHistory;

/** A backup row opens the contacts of that backup. */
class HistoryItemClickListener implements View.OnClickListener {
    final ContactSyncHistoryAdapter adapter;
    final ContactSyncHistory history;

    HistoryItemClickListener(ContactSyncHistoryAdapter adapter, ContactSyncHistory history) {
        this.adapter = adapter;
        this.history = history;
    }

    @Override
    public void onClick(View view) {
        adapter.listener.onHistoryClick(history);
    }
}
