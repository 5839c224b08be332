/*
 * Opens ContactSyncHistoryActivity and passes the activity's contactCount as local_contact_number.
 */
package com.pelrofen.camcard.contactsync;

import android.content.Intent;
import android.view.View;

/** The cloud backups row opens the list of backups. */
class BackupHistoryClickListener implements View.OnClickListener {
    final ContactSyncActivity activity;

    BackupHistoryClickListener(ContactSyncActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // The count is read at click time, so it is whatever value the activity last stored.
        activity.startActivity(new Intent(activity, ContactSyncHistoryActivity.class)
                .putExtra("local_contact_number", activity.contactCount));
    }
}
