/*
 * Switches the password field between plain and masked text as a compound button is checked.
 */
package com.pelrofen.camcard.capture;

import android.text.InputType;
import android.widget.CompoundButton;

class PasswordVisibilityListener implements CompoundButton.OnCheckedChangeListener {
    final LoginAccountFragment fragment;

    PasswordVisibilityListener(LoginAccountFragment fragment) {
        this.fragment = fragment;
    }

    public void onCheckedChanged(CompoundButton button, boolean checked) {
        if (checked) {
            // Plain text, so the password is shown.
            this.fragment.pwdInput.setInputType(InputType.TYPE_CLASS_TEXT);
        } else {
            // Text plus password variation, so the password is masked.
            this.fragment.pwdInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }

        // After the type change the caret is placed at the end of the text, for example at
        // position 8 for an eight-character password.
        this.fragment.pwdInput.setSelection(this.fragment.pwdInput.getText().toString().length());
    }
}
