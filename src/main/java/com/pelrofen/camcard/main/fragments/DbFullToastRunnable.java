/*
 * Shows the db_full string as a short toast on the SyncListener's fragment; SyncListener posts it
 * with runOnUiThread for failure codes -104, -301 and -302.
 */
package com.pelrofen.camcard.main.fragments;

import android.widget.Toast;

import app.util.AppUtils;
import com.pelrofen.BCRLite.R;

class DbFullToastRunnable implements Runnable {
    private final SyncListener fragment;

    public DbFullToastRunnable(SyncListener syncListener) {
        fragment = syncListener;
    }

    @Override
    public void run() {
        AppUtils.showFragmentToast(fragment.fragment,
                R.string.db_full,
                Toast.LENGTH_SHORT);
    }
}
