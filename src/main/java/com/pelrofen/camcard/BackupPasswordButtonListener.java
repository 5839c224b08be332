package com.pelrofen.camcard;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.pelrofen.BCRLite.R;

/**
 * The password of a backup made with a card holder password: the right one (as typed, or as the
 * stored encrypted form) lets the import go on; a wrong one says so. Cancel closes the dialog.
 */
final class BackupPasswordButtonListener implements View.OnClickListener {
    private final BcrSettingActivity activity;
    private final EditText input;
    private final String dir;
    private final Dialog dialog;
    private final CheckBox showPassword;

    BackupPasswordButtonListener(BcrSettingActivity activity, EditText input, String dir, Dialog dialog,
            CheckBox showPassword) {
        this.activity = activity;
        this.input = input;
        this.dir = dir;
        this.dialog = dialog;
        this.showPassword = showPassword;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ViewIds.enter_password_ok) {
            String stored = BackupListImportListener.backupPassword(dir);
            String typed = input.getText().toString();
            if (stored == null || !(stored.equals(typed) || stored.equals(CardUtils.encodePassword(typed, true)))) {
                Toast.makeText(activity, R.string.unlock_failed, Toast.LENGTH_LONG).show();
                input.setText("");
                return;
            }
            dialog.dismiss();
            BackupListImportListener.startImport(activity, dir, stored);
            return;
        }
        input.setText("");
        showPassword.setChecked(false);
        dialog.dismiss();
    }
}
