/*
 * Switches the password field between plain and masked text as a checkbox changes, keeping the
 * cursor at the end.
 */
package com.pelrofen.tsapp.sync;

import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.CompoundButton;

class PasswordVisibilityListener implements CompoundButton.OnCheckedChangeListener {
    final PwdSettingActivity activity;

    PasswordVisibilityListener(PwdSettingActivity activity) {
        this.activity = activity;
    }

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Checked shows the characters; unchecked masks them.
        this.activity.passwordInput.setTransformationMethod(isChecked ? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
        // Puts the cursor after the last character again, so the caret does not land mid-text
        // after the transformation is swapped.
        this.activity.passwordInput.setSelection(this.activity.passwordInput.getText().toString().length());
    }
}
