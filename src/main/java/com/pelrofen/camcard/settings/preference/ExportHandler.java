/*
 * Turns export progress and result messages into UI feedback for a BackupDialogPreference. Code 10
 * moves the preference's progress dialog by scaling a percentage in arg1 to a card count. Codes 5,
 * 3, 6, 7 and 9 each show one long toast, for a storage failure, completion, a read-only card, a
 * failed directory creation or too little space. Any other code is ignored.
 */
package com.pelrofen.camcard.settings.preference;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.pelrofen.BCRLite.R;

import app.util.AppUtils;

class ExportHandler extends Handler {
    final BackupDialogPreference preference;

    ExportHandler(BackupDialogPreference preference) {
        this.preference = preference;
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case 10:
                if (preference.progressDialog != null && preference.progressDialog.isShowing()) {
                    int progress = message.arg1;
                    // Converts a percentage to cards, multiplying first so integer division keeps
                    // small values: arg1 50 with totalCardCount 200 gives 50 * 200 / 100 = 100.
                    progress = progress * preference.totalCardCount / 100;
                    preference.progressDialog.setProgress(progress);
                }
                break;

            case 5:
                AppUtils.showPreferenceToast(preference, R.string.sdcard_failed, Toast.LENGTH_LONG);
                break;

            case 3:
                AppUtils.showPreferenceToast(preference, R.string.export_finish, Toast.LENGTH_LONG);
                break;

            case 6:
                AppUtils.showPreferenceToast(preference, R.string.sdcard_read_only, Toast.LENGTH_LONG);
                break;

            case 7:
                AppUtils.showPreferenceToast(preference, R.string.make_dir_failed, Toast.LENGTH_LONG);
                break;
            case 9:
                AppUtils.showPreferenceToast(preference, R.string.a_msg_no_enough_space_to_export, Toast.LENGTH_LONG);
                break;
        }
    }
}
