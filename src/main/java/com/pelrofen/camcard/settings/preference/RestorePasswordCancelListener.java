/*
 * Cancel handler for the backup password prompt. It closes the prompt, clears the entry and its
 * check box, and sets both waitingForInput and importReady to false.
 */
package com.pelrofen.camcard.settings.preference;

import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.EditText;

class RestorePasswordCancelListener implements DialogInterface.OnClickListener {
    final CheckBox checkBox;
    final EditText editText;
    final RestoreDialogPreference preference;

    RestorePasswordCancelListener(RestoreDialogPreference restoreDialogPreference, EditText editText,
                                  CheckBox checkBox) {
        this.preference = restoreDialogPreference;
        this.editText = editText;
        this.checkBox = checkBox;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        editText.setText("");
        checkBox.setChecked(false);
        preference.waitingForInput = false;
        preference.importReady = false;
    }
}
