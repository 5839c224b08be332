package com.pelrofen.camcard.main.fragments;

import android.widget.Toast;

import app.util.AppUtils;
import com.pelrofen.BCRLite.R;

class SyncFailedToastRunnable implements Runnable {
    private final SyncListener fragment;

    public SyncFailedToastRunnable(SyncListener syncListener) {
        fragment = syncListener;
    }

    @Override
    public void run() {
        // Used by SyncListener for codes -304, -303 and -105.
        AppUtils.showFragmentToast(fragment.fragment,
                R.string.c_common_sync_failed,
                Toast.LENGTH_SHORT);
    }
}
