/*
 * Handles confirmation of the backup chosen in the restore chooser. It takes the folder name at
 * the preference's selectedIndex and looks for the encrypted database in that folder under one of
 * two file names. It derives the preferences and zip paths beside that database. If the database
 * is readable and Util.isStorageAvailable accepts the account id read from the preferences file,
 * everything is handed to showReplaceOrInsertDialog; the other outcomes end with a toast.
 */
package com.pelrofen.camcard.settings.preference;

import android.content.DialogInterface;

import app.util.AppUtils;
import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.ImportDbUtils;
import com.pelrofen.camcard.Util;

import java.io.File;

class RestoreFileConfirmListener implements DialogInterface.OnClickListener {
    final String basePath;
    final RestoreDialogPreference preference;

    RestoreFileConfirmListener(RestoreDialogPreference restoreDialogPreference, String basePath) {
        this.preference = restoreDialogPreference;
        this.basePath = basePath;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // decodedDbPath briefly holds the bare folder name, only to check that a non-empty name is
        // selected. It is overwritten with the full path below.
        preference.decodedDbPath = preference.backupFolderNames.get(preference.selectedIndex).toString();
        if (preference.decodedDbPath == null || preference.decodedDbPath.length() <= 0) {
            RestoreDialogPreference.logger.info("selectedFile is null");
            AppUtils.showPreferenceToast(preference, R.string.no_backup, 1);
            return;
        }
        // card_holder_cipher is tried first, and camcard_cipher is the fallback. For example, base
        // /sd/backup with folder b1 gives /sd/backup/b1/card_holder_cipher.
        preference.decodedDbPath = basePath + "/" + preference.backupFolderNames.get(preference.selectedIndex) + "/card_holder_cipher";
        if (!new File(preference.decodedDbPath).exists()) {
            preference.decodedDbPath = basePath + "/" + preference.backupFolderNames.get(preference.selectedIndex) + "/camcard_cipher";
        }
        File file = new File(preference.decodedDbPath);
        // A missing or unreadable database file leads to the no-backup-in-file toast.
        if (file.exists() && file.canRead()) {
            String backupDbPath = preference.decodedDbPath;
            String preferencesPath = basePath + "/" + preference.backupFolderNames.get(preference.selectedIndex) + "/preferences";
            String zipFile = basePath + "/" + preference.backupFolderNames.get(preference.selectedIndex) + "/camcard.zip";
            if (backupDbPath != null) {
                preference.getContext();
                // The account id from the backup's preferences file is passed to the storage
                // check. A false result gives the not-enough-space toast instead of the
                // replace-or-insert dialog.
                if (Util.isStorageAvailable(preference.getContext(), true, ImportDbUtils.readAccountIdFromFile(preferencesPath))) {
                    preference.showReplaceOrInsertDialog(backupDbPath, true, true, preferencesPath, zipFile, preference.backupFolderNames.get(preference.selectedIndex).toString());
                    return;
                } else {
                    AppUtils.showPreferenceToast(preference, R.string.a_msg_no_enough_space_to_import, 1);
                    return;
                }
            } else {
                RestoreDialogPreference.logger.info("card holder db is damaged");
                AppUtils.showPreferenceToast(preference, R.string.a_msg_backup_data_be_damaged, 1);
                return;
            }
        } else {
            RestoreDialogPreference.logger.info("card holder db is null");
            AppUtils.showPreferenceToast(preference, R.string.no_backup_in_file, 1);
        }
    }
}
