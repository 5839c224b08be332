package com.pelrofen.camcard.settings.preference;

import android.widget.CompoundButton;

/**
 * Toggles whether the unlock password box shows or masks its text.
 */
class PasswordInputTypeListener implements CompoundButton.OnCheckedChangeListener {
    final PasswordDialogPreference preference;

    PasswordInputTypeListener(PasswordDialogPreference passwordDialogPreference) {
        this.preference = passwordDialogPreference;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // 145 shows the password text, 129 masks it
        if (isChecked) {
            preference.unlockPwdBox.setInputType(145);
        } else {
            preference.unlockPwdBox.setInputType(129);
        }
    }
}
