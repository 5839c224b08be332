package com.pelrofen.camcard;

import android.widget.Toast;

import com.pelrofen.tsapp.sync.SyncService;
import com.pelrofen.tsapp.sync.SyncStatus;

/**
 * The old main screen's sync listener: the progress goes to the sync popup while one shows; at the
 * end the popup closes, and a sync the user started reports a failure.
 */
final class MainSyncListener implements SyncService.SyncListener {
    private final BcrMainActivity activity;

    MainSyncListener(BcrMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgress(int progress) {
        activity.runOnUiThread(() -> {
            if (activity.popupTextView != null) {
                activity.popupTextView.setText(progress + "%");
            }
        });
    }

    @Override
    public void onFailed(SyncStatus status) {
        activity.runOnUiThread(() -> {
            if (activity.isSyncing) {
                Toast.makeText(activity, StringIds.STRING_MSG_SYNC_ERROR, Toast.LENGTH_LONG).show();
            }
            activity.isSyncing = false;
            activity.dismissPopup();
        });
    }

    @Override
    public void onSynced(SyncStatus status) {
        activity.runOnUiThread(() -> {
            activity.isSyncing = false;
            activity.dismissPopup();
        });
    }
}
