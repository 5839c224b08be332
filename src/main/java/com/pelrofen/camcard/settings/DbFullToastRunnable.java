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
     * Runs access$3300 on the owning activity before showing the database-full toast; duration 0
     * is Toast.LENGTH_SHORT.
     */
    public void run() {
        Context context = owner.mActivity;
        AccountBoxActivity.access$3300(owner.mActivity);
        Toast.makeText(context, R.string.db_full, 0).show();
    }
}
