/*
 * Starts ContactSyncDetailActivity with the activity's stored backup entry as the history_bean
 * extra.
 */
package com.pelrofen.camcard.contactsync;

import android.content.Intent;
import android.view.View;

/** "Details" opens the contacts of the latest backup. */
class BackupDetailClickListener implements View.OnClickListener {
    final ContactSyncActivity activity;

    BackupDetailClickListener(ContactSyncActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Does nothing while no backup entry is known, such as before the cloud count loads or
        // when the cloud has none.
        if (activity.contactSyncHistory != null) {
            Intent intent = new Intent(activity, ContactSyncDetailActivity.class);
            intent.putExtra("history_bean", activity.contactSyncHistory);
            activity.startActivity(intent);
        }
    }
}
