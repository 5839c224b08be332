package com.pelrofen.tsapp.sync;

import android.content.DialogInterface;

/** "Recover" in the delete-account warning keeps the account and syncs its cards back. */
class RecoverCardsListener implements DialogInterface.OnClickListener {
    final SyncSettingActivity activity;

    RecoverCardsListener(SyncSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        SyncService.startSyncService(activity, "com.pelrofen.camcard_SYNC_MANUNAL");
    }
}
