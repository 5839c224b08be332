/*
 * Runnable that takes the AccountBoxActivity held by the given listener, resets its sync progress
 * to -1 and shows a long sync-complete toast.
 */
package com.pelrofen.camcard.settings;

import android.widget.Toast;

import com.pelrofen.BCRLite.R;

class SyncCompleteRunnable implements Runnable {

    final AccountSyncListener owner;

    SyncCompleteRunnable(AccountSyncListener accountSyncListener) {
        owner = accountSyncListener;
    }

    public void run() {
        AccountBoxActivity accountboxactivity = owner.mActivity;
        accountboxactivity.updateSyncProgress(-1);
        Toast.makeText(accountboxactivity, R.string.c_ts_sync_complete, Toast.LENGTH_LONG).show();
    }
}
