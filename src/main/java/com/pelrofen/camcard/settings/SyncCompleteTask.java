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
        // The sync line shows the last sync time again before telling the user that sync has completed.
        owner.mActivity.updateSyncProgress(-1);
        Toast.makeText(owner.mActivity, R.string.c_ts_sync_complete, Toast.LENGTH_LONG).show();
    }

}
