/*
 * Starts an export. Once storage is ready, the counts of cards, contacts, groups and relations are
 * stored on the activity and progress dialog 1 opens. A worker thread runs exportBackup and posts
 * EXPORT_DONE, arg1 1 on success, 0 on failure.
 */
package com.pelrofen.camcard;

import android.preference.Preference;

/** Backs the card holder up to the storage in the background, with its progress dialog. */
final class ExportClickListener implements Preference.OnPreferenceClickListener {
    private final BcrSettingActivity activity;

    ExportClickListener(BcrSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Still returns true: the click counts as handled, with nothing exported.
        if (!activity.checkStorageReady()) {
            return true;
        }
        activity.cardTableCount = activity.countCards(false, null);
        activity.cardInfoCount = activity.countContacts(false, null);
        activity.cardCategoryCount = activity.countGroups(false, null);
        activity.cardRelateCount = activity.countRelations(false, null);
        activity.maxProgress = 100;
        activity.showDialog(1);
        new Thread(() -> {
            boolean ok = activity.exportBackup();
            activity.progressHandler.sendMessage(activity.progressHandler.obtainMessage(SettingHandler.EXPORT_DONE, ok ? 1 : 0, 0));
        }).start();
        return true;
    }
}
