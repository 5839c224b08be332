/*
 * Checks the password typed for a protected backup against the expected value given at
 * construction. In either case the prompt closes and waitingForInput becomes false. Only a
 * mismatch also clears importReady and shows the unlock-failed toast, so a match leaves
 * importReady as it was.
 */
package com.pelrofen.camcard.settings.preference;

import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.EditText;

import app.util.AppUtils;
import com.pelrofen.BCRLite.R;

class RestorePasswordConfirmListener implements DialogInterface.OnClickListener {
    final CheckBox checkBox;
    final EditText editText;
    final RestoreDialogPreference preference;
    final String password;

    RestorePasswordConfirmListener(RestoreDialogPreference restoreDialogPreference, EditText editText, String str,
                                   CheckBox checkBox) {
        this.preference = restoreDialogPreference;
        this.editText = editText;
        this.password = str;
        this.checkBox = checkBox;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String string = editText.getText().toString();
        if (string == null || !string.equals(password)) {
            dialog.dismiss();
            preference.waitingForInput = false;
            preference.importReady = false;
            AppUtils.showPreferenceToast(preference, R.string.unlock_failed, 1);
        } else {
            dialog.dismiss();
            preference.waitingForInput = false;
        }
        // The field and check box are reset in both cases, so the next prompt starts empty and
        // unchecked.
        editText.setText("");
        checkBox.setChecked(false);
    }
}
