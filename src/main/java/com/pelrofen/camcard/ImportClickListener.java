package com.pelrofen.camcard;

import android.preference.Preference;

/**
 * Import from a backup: the recognition service stops first; a card holder that already holds
 * cards gets the critical notice before the backups are listed.
 */
final class ImportClickListener implements Preference.OnPreferenceClickListener {
    private final BcrSettingActivity activity;

    ImportClickListener(BcrSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        BcrSettingActivity.stopBcrService(activity);
        if (BcrSettingActivity.isCardHolderEmpty(activity)) {
            BcrSettingActivity.showBackupListDialog(activity);
        } else {
            activity.showDialog(6);
        }
        return true;
    }
}
