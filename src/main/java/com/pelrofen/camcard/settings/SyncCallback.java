/*
 * Receives sync events from SyncService for SyncSettingFragmentHD and passes them to the UI. Each
 * event posts a SelectPositionRunnable through runOnUiThreadSafely with a position: -1 on
 * progress, 101 on failure, and the synced percent on success. Failures also choose a toast by
 * status code.
 */
package com.pelrofen.camcard.settings;

import com.pelrofen.camcard.capture.LoginAccountFragment;
import com.pelrofen.tsapp.sync.SyncService;
import com.pelrofen.tsapp.sync.SyncStatus;

class SyncCallback implements SyncService.SyncListener {

    final SyncSettingFragmentHD fragment;

    SyncCallback(SyncSettingFragmentHD syncSettingFragmentHD) {
        fragment = syncSettingFragmentHD;
    }

    @Override
    public void onProgress(int p) {
        updateSyncState(false, -1);
    }

    @Override
    public void onFailed(SyncStatus syncStatus) {
        updateSyncState(false, 101);
        // Codes -400, 206 and -300 to -302 show nothing, and 222 restarts loading through
        // LoginAccountFragment; any code not listed falls through to the generic failure toast.
        switch (syncStatus.getStatusCode()) {
            case -400:
            case 206:
                return;

            case 222:
                LoginAccountFragment.startLoadingData(fragment.getActivity());
                return;

            case -300:
            case -301:
            case -302:
                return;

            case -105:
            case -103:
            case -102:
            case -101:
                fragment.runOnUiThreadSafely(new NetworkErrorToast(this));
                return;

            case -104:
                fragment.runOnUiThreadSafely(new DbFullToast(this));
                return;

            case 200:
                fragment.runOnUiThreadSafely(new SyncCompleteToast(this));
                return;
        }
        fragment.runOnUiThreadSafely(new SyncFailedToast(this));
    }

    @Override
    public void onSynced(SyncStatus syncStatus) {
        updateSyncState(true, (int)syncStatus.getPercent());
    }

    void updateSyncState(boolean synced, int position) {
        // Nothing is posted while the fragment has no syncPreference.
        if (fragment.syncPreference != null) {
            fragment.runOnUiThreadSafely(new SelectPositionRunnable(this, position));
        }
    }
}
