/*
 * Checkbox listener that shows both the new and the old password boxes as plain text when checked
 * and masks them when unchecked.
 */
package com.pelrofen.tsapp;

import android.text.InputType;
import android.widget.CompoundButton;

class PasswordVisibilityListener2 implements CompoundButton.OnCheckedChangeListener {
    final ChangePasswordActivity activity;
    PasswordVisibilityListener2(ChangePasswordActivity act) {
        activity = act;
    }
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Unchecked combines the text class with the password variation; checked sets the text
        // class alone, so the characters show.
        activity.newPasswordBox.setInputType(isChecked ? InputType.TYPE_CLASS_TEXT
                : InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        activity.oldPasswordBox.setInputType(isChecked ? InputType.TYPE_CLASS_TEXT
                : InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
    }
}
