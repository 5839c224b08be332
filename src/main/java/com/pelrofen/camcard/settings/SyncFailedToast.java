/*
 * Shows a short sync-failed toast over the activity of the owning SyncCallback's fragment when
 * run.
 */
package com.pelrofen.camcard.settings;

import android.widget.Toast;

import com.pelrofen.BCRLite.R;

class SyncFailedToast implements Runnable {
    final SyncCallback owner;

    SyncFailedToast(SyncCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        Toast.makeText(owner.fragment.getActivity(), R.string.c_common_sync_failed, Toast.LENGTH_SHORT).show();
    }
}
