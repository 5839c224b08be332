/*
 * Checkbox listener that reveals the email-registration password field when checked and masks it
 * again when unchecked.
 */
package com.pelrofen.tsapp;

import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.CompoundButton;

class RegisterPasswordToggleListener implements CompoundButton.OnCheckedChangeListener {
    final RegisterAccountActivity activity;
    RegisterPasswordToggleListener(RegisterAccountActivity act) {
        activity = act;
    }
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        activity.pwdEdit.setTransformationMethod(isChecked ? HideReturnsTransformationMethod
                .getInstance()
                : PasswordTransformationMethod
                .getInstance());
        // Changing the transformation can reset the cursor, so it is moved back to the end of the
        // current text.
        activity.pwdEdit.setSelection(activity.pwdEdit.getText().toString()
                .length());
    }
}
