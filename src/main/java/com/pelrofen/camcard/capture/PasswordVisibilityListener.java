package com.pelrofen.camcard.capture;

import android.widget.CompoundButton;

class PasswordVisibilityListener implements CompoundButton.OnCheckedChangeListener {
    final LoginAccountFragment fragment;

    PasswordVisibilityListener(LoginAccountFragment fragment) {
        this.fragment = fragment;
    }

    public void onCheckedChanged(CompoundButton button, boolean checked) {
        if (checked) {
            // 1 is plain text, so the password is shown.
            this.fragment.pwdInput.setInputType(1);
        } else {
            // 129 is text plus password variation, so the password is masked.
            this.fragment.pwdInput.setInputType(129);
        }

        // Puts the cursor back at the end of the text after the input type changes.
        this.fragment.pwdInput.setSelection(this.fragment.pwdInput.getText().toString().length());
    }
}
