package com.pelrofen.camcard.fragment;

import android.widget.CompoundButton;

class PasswordInputTypeListener implements CompoundButton.OnCheckedChangeListener {
    final LoginAccountFragment fragment;

    PasswordInputTypeListener(LoginAccountFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // 0x01 is plain text, and 0x81 is text with the password variation. Changing the input
        // type can move the caret, so it is put back at the end.
        fragment.passwordEdit.setInputType(isChecked ? 0x01 : 0x81);
        fragment.passwordEdit.setSelection(fragment.passwordEdit.getText().toString().length());
    }
}
