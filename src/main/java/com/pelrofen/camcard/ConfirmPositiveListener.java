package com.pelrofen.camcard;

import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.CheckBox;

/** The critical notice is accepted: the backups to import from are listed once it is ticked. */
final class ConfirmPositiveListener implements DialogInterface.OnClickListener {
    private final BcrSettingActivity activity;

    ConfirmPositiveListener(BcrSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        CheckBox box = ((Dialog) dialog).findViewById(ViewIds.confirm_check_box);
        if (box != null && box.isChecked()) {
            BcrSettingActivity.showBackupListDialog(activity);
        }
    }
}
