/*
 * Masks or unmasks the login password field as the show-password box changes.
 */
package com.pelrofen.camcard.login;

import android.text.InputType;
import android.widget.CompoundButton;

/** "Show password" of the login screen; the cursor stays at the end. */
class PasswordVisibilityListener2 implements CompoundButton.OnCheckedChangeListener {
    private final LoginFragment fragment;

    PasswordVisibilityListener2(LoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Checked uses plain text; unchecked adds the password variation to mask it again.
        fragment.etLoginPwd.setInputType(isChecked ? InputType.TYPE_CLASS_TEXT
                : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // Placing the selection at the text length keeps the cursor after the last character.
        fragment.etLoginPwd.setSelection(fragment.etLoginPwd.getText().length());
    }
}
