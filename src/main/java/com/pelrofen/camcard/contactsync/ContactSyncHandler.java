/*
 * Turns the codes posted by background tasks into view changes on ContactSyncActivity.
 * ContactSyncUploadTask ends with 22 or 23; handling 22 starts ContactSyncCountLoader, which then
 * posts 24 with the fresh cloud count. Messages that arrive once the activity is finishing are
 * dropped.
 */
package com.pelrofen.camcard.contactsync;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.pelrofen.BCRLite.R;

/**
 * UI steps of the contact backup screen: 20 backup started, 21 local contacts counted, 22 backup
 * done, 23 backup failed, 24 backups in the cloud counted.
 */
class ContactSyncHandler extends Handler {
    private final ContactSyncActivity activity;

    ContactSyncHandler(ContactSyncActivity activity) {
        // Bound to the main looper, so background threads can post here while every view change
        // happens on the UI thread.
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // A task can finish after the screen closes; skipping then keeps the handler from touching
        // views that are going away.
        if (activity.isFinishing()) {
            return;
        }
        switch (msg.what) {
            case 20:
                activity.statusHintView.setText(R.string.cc_base_4_6_contact_sync_syncing);
                break;
            case 21:
                activity.loaded = true;
                activity.localNumView.setText(String.valueOf(activity.contactCount));
                activity.statusHintView.setText(activity.getString(R.string.contact_sync_local_count,
                        activity.contactCount, activity.uploadCount));
                ContactSyncActivity.hideSyncAnimation(activity);
                ContactSyncActivity.resetSyncButton(activity, true);
                break;
            case 22:
                ContactSyncActivity.hideSyncAnimation(activity);
                ContactSyncActivity.resetSyncButton(activity, true);
                activity.statusHintView.setText(R.string.cc_base_4_6_contact_sync_list_success);
                // Counts the cloud backups again after a successful upload; the result comes back
                // as 24.
                new Thread(new ContactSyncCountLoader(activity)).start();
                break;
            case 23:
                ContactSyncActivity.hideSyncAnimation(activity);
                ContactSyncActivity.resetSyncButton(activity, true);
                Toast.makeText(activity, R.string.c_sync_msg_server_unavail, Toast.LENGTH_SHORT).show();
                break;
            case 24:
                activity.cloudBackupsView.setText(String.valueOf(activity.backupCount));
                // The details row shows only when a backup entry was found.
                activity.detailView.setVisibility(activity.contactSyncHistory != null ? View.VISIBLE : View.GONE);
                break;
            default:
                break;
        }
    }
}
