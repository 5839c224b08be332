package com.pelrofen.camcard.contactsync;

import android.view.View;

import com.pelrofen.tianshu.contactsync.ContactSyncHistory;

/**
 * Forwards a tap on a record's restore button to the adapter's listener with that record's version
 * number. In ContactSyncHistoryActivity the listener answers by opening the confirm dialog.
 */
class RecoverClickListener implements View.OnClickListener {
    final ContactSyncHistoryAdapter adapter;
    final ContactSyncHistory history;

    RecoverClickListener(ContactSyncHistoryAdapter adapter, ContactSyncHistory history) {
        this.adapter = adapter;
        this.history = history;
    }


    @Override
    public void onClick(View view) {
        adapter.listener.onRecoverClick(history.version);
    }
}
