package com.pelrofen.camcard.settings;

import android.content.Context;
import android.widget.Toast;

import com.pelrofen.BCRLite.R;

class NetworkErrorToastRunnable implements Runnable {
    final AccountSyncListener owner;

    NetworkErrorToastRunnable(AccountSyncListener accountsynclistener) {
        owner = accountsynclistener;
    }

    /**
     * Shows the last sync time again, then shows the network error toast.
     */
    public void run() {
        Context context = owner.mActivity;
        owner.mActivity.updateSyncProgress(-1);
        Toast.makeText(context, R.string.c_global_toast_network_error, Toast.LENGTH_SHORT).show();
    }
}
