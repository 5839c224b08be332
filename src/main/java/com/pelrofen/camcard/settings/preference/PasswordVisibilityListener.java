package com.pelrofen.camcard.settings.preference;

import android.widget.CompoundButton;
import android.widget.EditText;

/**
 * Keeps both password fields in the same visibility state as the checkbox.
 */
class PasswordVisibilityListener implements CompoundButton.OnCheckedChangeListener {
    final PasswordDialogPreference preference;
    final EditText editText;

    PasswordVisibilityListener(PasswordDialogPreference passwordDialogPreference, EditText editText) {
        this.preference = passwordDialogPreference;
        this.editText = editText;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // 145 shows the password text, 129 masks it
        if (isChecked) {
            preference.lockPwdBox.setInputType(145);
            editText.setInputType(145);
        } else {
            preference.lockPwdBox.setInputType(129);
            editText.setInputType(129);
        }
    }
}
