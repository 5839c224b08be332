/*
 * Shows a long sync-complete toast over the activity of the owning SyncCallback's fragment when
 * run.
 */
package com.pelrofen.camcard.settings;

import android.widget.Toast;

import com.pelrofen.BCRLite.R;

class SyncCompleteToast implements Runnable {
    final SyncCallback owner;

    SyncCompleteToast(SyncCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        Toast.makeText(owner.fragment.getActivity(), R.string.c_ts_sync_complete, Toast.LENGTH_LONG).show();
    }
}
