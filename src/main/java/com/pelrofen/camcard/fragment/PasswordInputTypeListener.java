package com.pelrofen.camcard.fragment;

import android.text.InputType;
import android.widget.CompoundButton;

class PasswordInputTypeListener implements CompoundButton.OnCheckedChangeListener {
    final LoginAccountFragment fragment;

    PasswordInputTypeListener(LoginAccountFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Changing the input type can move the caret, so it is put back at the end.
        fragment.passwordEdit.setInputType(isChecked ? InputType.TYPE_CLASS_TEXT : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        fragment.passwordEdit.setSelection(fragment.passwordEdit.getText().toString().length());
    }
}
