/*
 * Handles a click on the export preference. A user that Util.isAnonymousUser does not report as
 * anonymous only sees a one-button information dialog. Otherwise the export checks run, and if the
 * card holder has data, a confirmation dialog appears whose OK button hands over to a
 * RestoreChooserListener built around this listener.
 */
package com.pelrofen.camcard.settings.preference;

import android.preference.Preference;

import app.util.AppUtils;
import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.Util;

class BackupExportClickListener implements Preference.OnPreferenceClickListener {
    final BackupDialogPreference preference;

    BackupExportClickListener(BackupDialogPreference backupDialogPreference) {
        this.preference = backupDialogPreference;
    }

    @Override
    public boolean onPreferenceClick(Preference clickedPreference) {
        BackupDialogPreference.logger.info("export");
        // Non-anonymous users stop here. Every path returns true, so the click always counts as
        // handled.
        if (!Util.isAnonymousUser(preference.getContext())) {
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(preference.getContext());
            AppUtils.showDialogThreeButtons(builder, R.string.dlg_title, R.string.cc_ecard_no_need_backup_data_to_sdcard, R.string.mycard_first_time_iknow, null);
            return true;
        }
        // If checkExportEnvironment returns false, the method falls through and shows nothing
        // further here.
        if (preference.checkExportEnvironment()) {
            if (!preference.isEmptyBackup()) {
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(preference.getContext());
                builder.setTitle(R.string.dlg_title);
                builder.setMessage(R.string.a_msg_take_some_time_to_export);
                AppUtils.showDialogTwoButtons(builder, R.string.alert_dialog_ok, new RestoreChooserListener(this), R.string.button_cancel, null);
            } else {
                // An empty backup gets only a toast, so no export confirmation dialog is opened.
                AppUtils.showPreferenceToast(preference, R.string.a_msg_no_data_in_cardholder, 1);
                return true;
            }
        }
        return true;
    }
}
