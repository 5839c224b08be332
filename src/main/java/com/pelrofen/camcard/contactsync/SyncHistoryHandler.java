/*
 * Handler bound to the looper of the thread that creates it, which turns numeric messages from the
 * backup history work into UI changes on ContactSyncHistoryActivity. Depending on the message, it
 * changes the progress dialog's text or progress, closes the dialog with a result toast, or shows
 * either the history list or the empty view. It keeps a direct reference to the activity and reads
 * its progressDialog, emptyView, historyLayout and adapter fields.
 */
package com.pelrofen.camcard.contactsync;

import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;

import com.pelrofen.BCRLite.R;
import com.pelrofen.logagent.LogAgent;

import app.util.AppUtils;

class SyncHistoryHandler extends Handler {

    final ContactSyncHistoryActivity activity;

    SyncHistoryHandler(ContactSyncHistoryActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // Messages are dropped once the activity is finishing or destroyed, so late results do not
        // touch its dialog or views.
        if (activity.isDestroyed() || activity.isFinishing()) {
            return;
        }
        // Codes 3, 5 and 7 close the progress dialog and show a failure or success toast; 4 and 9
        // change the dialog text; 8 sets the progress; 1 reveals the list; 6 shows the empty
        // state; any other code is ignored.
        switch (msg.what) {
        case 5:
            activity.progressDialog.dismiss();
            AppUtils.showToastWithContext(activity, R.string.cc_base_4_6_contact_sync_list_fail, activity, 1);
            break;
        case 3:
            activity.progressDialog.dismiss();
            AppUtils.showToastWithContext(activity, R.string.cc_base_4_6_contact_sync_get_list_fail, activity,
                    1);
            break;
        case 7:
            activity.progressDialog.dismiss();
            AppUtils.showToastWithContext(activity, R.string.cc_base_4_6_contact_sync_list_success, activity, 1);
            break;
        case 4:
            activity.progressDialog.setMessage(activity
                    .getString(R.string.cc_base_4_6_contact_sync_write_contact));
            break;
        case 1:
            activity.emptyView.setVisibility(View.GONE);
            // Clears vertical gravity before the adapter refreshes with the loaded history.
            activity.historyLayout.setVerticalGravity(Gravity.NO_GRAVITY);
            activity.adapter.notifyDataSetChanged();
            break;
        case 9:
            activity.progressDialog.setMessage(activity
                    .getString(R.string.cc_base_4_6_contact_sync_delete_local));
            break;
        case 6:
            // 没有备份记录
            activity.emptyView.setVisibility(View.VISIBLE);
            LogAgent.trace("CCBackupHistory", "show_backup_history_null", null);
            activity.historyLayout.setVisibility(View.GONE);
            break;
        case 8:
            // arg1 carries the new progress value, which the dialog reads against its own maximum.
            activity.progressDialog.setProgress(msg.arg1);
            break;
        default:
            break;

        }
    }

}
