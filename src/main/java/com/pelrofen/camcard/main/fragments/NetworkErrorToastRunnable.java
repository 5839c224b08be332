/*
 * Shows the network-error string as a short toast on the SyncListener's fragment; SyncListener
 * posts it with runOnUiThread for failure codes -101, -102 and -103.
 */
package com.pelrofen.camcard.main.fragments;

import android.widget.Toast;

import app.util.AppUtils;
import com.pelrofen.BCRLite.R;

class NetworkErrorToastRunnable implements Runnable {
    private final SyncListener fragment;

    public NetworkErrorToastRunnable(SyncListener syncListener) {
        fragment = syncListener;
    }

    @Override
    public void run() {
        AppUtils.showFragmentToast(fragment.fragment,
                R.string.c_global_toast_network_error,
                Toast.LENGTH_SHORT);
    }
}
