package com.pelrofen.tsapp.sync;

/**
 * Shows the sync state in the sync settings: the progress while syncing, the last sync time once
 * done, and the error dialog when it failed.
 */
class SyncStateListener implements SyncService.SyncListener {
    final SyncSettingActivity activity;

    SyncStateListener(SyncSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgress(int progress) {
        activity.runOnUiThread(() -> activity.updateSyncSummary(progress));
    }

    @Override
    public void onFailed(SyncStatus status) {
        activity.runOnUiThread(() -> {
            activity.updateSyncSummary(-1);
            if (!activity.isFinishing()) {
                activity.showDialog(activity.dialogInfoId);
            }
        });
    }

    @Override
    public void onSynced(SyncStatus status) {
        activity.runOnUiThread(() -> activity.updateSyncSummary(-1));
    }
}
