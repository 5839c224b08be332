package com.pelrofen.tsapp.sync;

import android.preference.Preference;

/**
 * "Sync on Wi-Fi only" changed: the value is kept (MessageService reads it) and the sync service
 * checks the network again.
 */
class WifiPreferenceChangeListener implements Preference.OnPreferenceChangeListener {
    final SyncSettingActivity activity;

    WifiPreferenceChangeListener(SyncSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        SyncService.startSyncService(activity, "com.pelrofen.camcard_NET_STATE_CHANGE");
        return true;
    }
}
