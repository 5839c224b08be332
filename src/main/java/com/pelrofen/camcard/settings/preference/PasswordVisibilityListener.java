/*
 * Shows or masks both password fields of the lock-setup dialog together, following the checked
 * state of a compound button.
 */
package com.pelrofen.camcard.settings.preference;

import android.text.InputType;
import android.widget.CompoundButton;
import android.widget.EditText;

class PasswordVisibilityListener implements CompoundButton.OnCheckedChangeListener {
    final PasswordDialogPreference preference;
    final EditText editText;

    PasswordVisibilityListener(PasswordDialogPreference passwordDialogPreference, EditText editText) {
        this.preference = passwordDialogPreference;
        this.editText = editText;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // Each branch switches both fields, so the entry box and the confirmation box never
        // differ. Only the variation flag changes, and TYPE_CLASS_TEXT stays.
        if (isChecked) {
            preference.lockPwdBox.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
            preference.lockPwdBox.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
    }
}
