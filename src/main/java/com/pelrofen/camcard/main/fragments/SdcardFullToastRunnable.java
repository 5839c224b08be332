/*
 * Shows the sdcard_not_enough string as a short toast on the SyncListener's fragment; SyncListener
 * posts it from onSynced.
 */
package com.pelrofen.camcard.main.fragments;

import android.widget.Toast;

import app.util.AppUtils;
import com.pelrofen.BCRLite.R;

class SdcardFullToastRunnable implements Runnable {
    private final SyncListener fragment;

    public SdcardFullToastRunnable(SyncListener syncListener) {
        fragment = syncListener;
    }

    @Override
    public void run() {
        AppUtils.showFragmentToast(fragment.fragment,
                R.string.sdcard_not_enough,
                Toast.LENGTH_SHORT);
    }
}
