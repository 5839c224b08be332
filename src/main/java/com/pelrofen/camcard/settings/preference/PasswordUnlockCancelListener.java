/*
 * Cancel handler for the unlock dialog. It closes the dialog, empties the unlock box and unchecks
 * the visibility check box, leaving the stored password untouched.
 */
package com.pelrofen.camcard.settings.preference;

import android.content.DialogInterface;
import android.widget.CheckBox;

class PasswordUnlockCancelListener implements DialogInterface.OnClickListener {
    final PasswordDialogPreference preference;
    final CheckBox checkBox;

    PasswordUnlockCancelListener(PasswordDialogPreference passwordDialogPreference, CheckBox checkBox) {
        this.preference = passwordDialogPreference;
        this.checkBox = checkBox;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        preference.unlockDialog.dismiss();
        preference.unlockPwdBox.setText("");
        checkBox.setChecked(false);
    }
}
