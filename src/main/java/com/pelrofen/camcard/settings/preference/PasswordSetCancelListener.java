/*
 * Cancel handler for the lock-setup dialog. It closes the dialog and clears both password fields
 * and the visibility check box, so the next opening starts with empty fields and an unchecked box.
 */
package com.pelrofen.camcard.settings.preference;

import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.EditText;

class PasswordSetCancelListener implements DialogInterface.OnClickListener {
    final PasswordDialogPreference preference;
    final CheckBox checkBox;
    final EditText editText;

    PasswordSetCancelListener(PasswordDialogPreference passwordDialogPreference, EditText editText,
                              CheckBox checkBox) {
        this.preference = passwordDialogPreference;
        this.editText = editText;
        this.checkBox = checkBox;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // lockPwdBox belongs to the preference, while editText is the second entry field passed in
        // by the caller; both must be cleared.
        preference.lockDialog.dismiss();
        preference.lockPwdBox.setText("");
        editText.setText("");
        checkBox.setChecked(false);
    }
}
