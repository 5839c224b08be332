/*
 * Switches the password field between plain and masked text when the checkbox changes, then moves
 * the cursor to the end of the current text.
 */
package com.pelrofen.tsapp;

import android.text.InputType;
import android.widget.CompoundButton;

class PasswordVisibilityListener implements CompoundButton.OnCheckedChangeListener {
    final VerifyCodeLoginActivity activity;

    PasswordVisibilityListener(VerifyCodeLoginActivity verifyCodeLoginActivity) {
        this.activity = verifyCodeLoginActivity;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // When checked, the field is plain text class. When unchecked, the password variation is
        // added, which masks the characters.
        System.out.println("check:" + isChecked);
        // Changing the input type moves the cursor, so it is put back at the end.
        this.activity.mPasswordInput.setInputType(isChecked ? InputType.TYPE_CLASS_TEXT : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        this.activity.mPasswordInput.setSelection(this.activity.mPasswordInput.getText().toString().length());
    }
}
