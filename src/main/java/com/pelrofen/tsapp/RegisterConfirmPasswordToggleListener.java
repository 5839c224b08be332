/*
 * Checkbox listener that shows the mobile password field's text when checked and masks it when
 * unchecked.
 */
package com.pelrofen.tsapp;

import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.CompoundButton;

class RegisterConfirmPasswordToggleListener implements CompoundButton.OnCheckedChangeListener {
    final RegisterAccountActivity activity;
    RegisterConfirmPasswordToggleListener(RegisterAccountActivity act) {
        activity = act;
    }
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        activity.mobilePwdEdit
                .setTransformationMethod(isChecked ? HideReturnsTransformationMethod
                        .getInstance()
                        : PasswordTransformationMethod
                        .getInstance());
        // Swapping the transformation can move the cursor, so it is put back at the end of the
        // text and typing continues from there.
        activity.mobilePwdEdit.setSelection(activity.mobilePwdEdit
                .getText().toString().length());
    }
}
