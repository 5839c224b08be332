/*
 * Reports a failed sync to the listener's activity: it calls updateSyncProgress with -1, then
 * shows a short sync-failed toast.
 */
package com.pelrofen.camcard.settings;

import android.widget.Toast;

import com.pelrofen.BCRLite.R;

class SyncFailedRunnable implements Runnable {
    final AccountSyncListener listener;

    SyncFailedRunnable(AccountSyncListener accountsynclistener) {
        listener = accountsynclistener;
    }

    @Override
    public void run() {
        listener.mActivity.updateSyncProgress(-1);
        Toast.makeText(listener.mActivity, R.string.c_common_sync_failed, Toast.LENGTH_SHORT).show();
    }
}
