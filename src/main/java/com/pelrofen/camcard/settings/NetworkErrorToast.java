/*
 * Shows a short network-error toast over the activity of the owning SyncCallback's fragment when
 * run.
 */
package com.pelrofen.camcard.settings;

import android.widget.Toast;

import com.pelrofen.BCRLite.R;

class NetworkErrorToast implements Runnable {
    final SyncCallback owner;

    NetworkErrorToast(SyncCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        Toast.makeText(owner.fragment.getActivity(), R.string.c_global_toast_network_error, Toast.LENGTH_SHORT).show();
    }
}
