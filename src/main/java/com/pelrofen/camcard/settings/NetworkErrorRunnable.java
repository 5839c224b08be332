/*
 * Shows a short network-error toast on the activity hosting the owning SyncCallback's fragment
 * each time it runs.
 */
package com.pelrofen.camcard.settings;

import android.app.Activity;
import android.widget.Toast;

import com.pelrofen.BCRLite.R;

class NetworkErrorRunnable implements Runnable {
    final SyncCallback owner;

    NetworkErrorRunnable(SyncCallback task) {
        owner = task;
    }

    @Override
    public void run() {
        // Looked up at run time, so whatever activity hosts the fragment then is used.
        Activity activity = owner.fragment.getActivity();
        Toast.makeText(activity, R.string.c_global_toast_network_error, Toast.LENGTH_SHORT).show();
    }
}
