package com.pelrofen.camcard;

import android.view.View;
import android.widget.Toast;

import com.pelrofen.BCRLite.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * Imports the chosen backup: a 3.0 backup's database is decrypted (camcard_cipher) and its
 * pictures come from camcard.zip; an older one holds the card_holder database. A backup made with
 * a card holder password asks for it first; then the import mode is asked, unless the card holder
 * is empty.
 */
final class BackupListImportListener implements View.OnClickListener {
    private final BcrSettingActivity activity;
    private final String backupPath;

    BackupListImportListener(BcrSettingActivity activity, String backupPath) {
        this.activity = activity;
        this.backupPath = backupPath;
    }

    @Override
    public void onClick(View v) {
        activity.fileListDialog.dismiss();
        String dir = new File(backupPath, activity.cardFileNames[activity.selectedFileIndex]).getAbsolutePath();
        if (backupPassword(dir) != null) {
            BcrSettingActivity.showBackupPasswordDialog(activity, dir);
        } else {
            startImport(activity, dir, null);
        }
    }

    /** The card holder password kept in the backup's preferences file, or null. */
    static String backupPassword(String dir) {
        File preferences = new File(dir, "preferences");
        if (!preferences.exists()) {
            return null;
        }
        try (BufferedReader reader = new BufferedReader(new FileReader(preferences))) {
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                if (line.startsWith("cardHolder_Password:")) {
                    return line.substring("cardHolder_Password:".length());
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    static void startImport(BcrSettingActivity activity, String dir, String password) {
        File cipher = new File(dir, "camcard_cipher");
        boolean isCamCard30 = cipher.exists();
        String dataFile = isCamCard30 ? activity.decryptFile(cipher.getAbsolutePath())
                : new File(dir, "card_holder.db").getAbsolutePath();
        if (dataFile == null || !new File(dataFile).exists()) {
            Toast.makeText(activity, R.string.a_msg_backup_data_be_damaged, Toast.LENGTH_LONG).show();
            return;
        }
        String zipFile = isCamCard30 ? new File(dir, "camcard.zip").getAbsolutePath() : null;
        if (BcrSettingActivity.isCardHolderEmpty(activity)) {
            BcrSettingActivity.showImportConfirmDialog(activity, dataFile, isCamCard30, false, password != null,
                    password, zipFile);
        } else {
            BcrSettingActivity.showImportModeDialog(activity, dataFile, isCamCard30, false, password, zipFile,
                    new File(dir).getName());
        }
    }
}
