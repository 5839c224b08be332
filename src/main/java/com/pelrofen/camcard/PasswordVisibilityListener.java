/*
 * Switches the first-launch guide's password field between plain and masked text as its check box
 * changes.
 */
package com.pelrofen.camcard;

import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.CompoundButton;
import android.widget.EditText;

class PasswordVisibilityListener implements CompoundButton.OnCheckedChangeListener {
    final EditText text;

    PasswordVisibilityListener(BcrFirstLaunchGuide bcrFirstLaunchGuide, EditText editText) {
        this.text = editText;
    }

    @Override 
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Checked shows the characters with HideReturnsTransformationMethod; unchecked masks them
        // with PasswordTransformationMethod.
        this.text.setTransformationMethod(isChecked ? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
    }
}
