/*
 * Reports a full database through the activity held by an AccountSyncListener. It must run on the
 * main thread, since it calls updateSyncProgress(-1) on that activity and creates a Toast.
 */
package com.pelrofen.camcard.settings;

import android.content.Context;
import android.widget.Toast;

import com.pelrofen.BCRLite.R;

class DbFullToastRunnable implements Runnable {
    final AccountSyncListener owner;

    DbFullToastRunnable(AccountSyncListener accountsynclistener) {
        owner = accountsynclistener;
    }

    /**
     * Shows the last sync time again before showing the database-full toast.
     */
    public void run() {
        Context context = owner.mActivity;
        owner.mActivity.updateSyncProgress(-1);
        Toast.makeText(context, R.string.db_full, Toast.LENGTH_SHORT).show();
    }
}
