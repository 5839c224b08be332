/*
 * Shows the sync-complete toast only while the PeopleFragment is visible, its pull-to-refresh is
 * still refreshing and the card list has entries. The status code is logged in every case.
 * SyncListener posts it for code 200.
 */
package com.pelrofen.camcard.main.fragments;

import android.widget.Toast;

import app.util.AppUtils;
import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.Util;
import com.pelrofen.tsapp.sync.SyncStatus;

class SyncCompleteRunnable implements Runnable {
    private final SyncListener fragment;
    final SyncStatus syncResult;

    public SyncCompleteRunnable(SyncListener syncListener, SyncStatus syncStatus) {
        fragment = syncListener;
        syncResult = syncStatus;
    }

    @Override
    public void run() {
        if (fragment.fragment.isVisible() && fragment.fragment.ptrFrameLayout.isRefreshing()
                && fragment.fragment.cardAdapter.getCount() > 0) {
            AppUtils.showFragmentToast(fragment.fragment,
                    R.string.c_ts_sync_complete,
                    Toast.LENGTH_SHORT);
        }
        Util.d(PeopleFragment.TAG, "code " + syncResult.getItemCount());
    }
}
