package com.pelrofen.tsapp.sync;

import android.preference.Preference;

/** "Recover cards" fetches the account's cards from the cloud again with a manual sync. */
class CardRecoveryClickListener implements Preference.OnPreferenceClickListener {
    final SyncSettingActivity activity;

    CardRecoveryClickListener(SyncSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        SyncService.startSyncService(activity, "com.pelrofen.camcard_SYNC_MANUNAL");
        return true;
    }
}
