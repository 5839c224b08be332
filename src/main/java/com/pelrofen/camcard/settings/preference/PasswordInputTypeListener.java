/*
 * Switches the unlock password box between shown and masked text, following the checked state of a
 * compound button.
 */
package com.pelrofen.camcard.settings.preference;

import android.text.InputType;
import android.widget.CompoundButton;

class PasswordInputTypeListener implements CompoundButton.OnCheckedChangeListener {
    final PasswordDialogPreference preference;

    PasswordInputTypeListener(PasswordDialogPreference passwordDialogPreference) {
        this.preference = passwordDialogPreference;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // Both input types keep TYPE_CLASS_TEXT; only the variation flag changes between visible
        // password and masked password.
        if (isChecked) {
            preference.unlockPwdBox.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
            preference.unlockPwdBox.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
    }
}
