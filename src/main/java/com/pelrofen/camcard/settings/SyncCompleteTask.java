package com.pelrofen.camcard.settings;

import android.widget.Toast;

import com.pelrofen.BCRLite.R;

class SyncCompleteTask implements Runnable {

    final AccountSyncListener owner;

    SyncCompleteTask(AccountSyncListener listener){
        owner = listener;
    }

    @Override
    public void run() {
        // Cleans up the sync service before telling the user that sync has completed.
        owner.activity.cleanTianShuService();
        Toast.makeText(owner.activity, R.string.c_ts_sync_complete, Toast.LENGTH_LONG).show();
    }

}
