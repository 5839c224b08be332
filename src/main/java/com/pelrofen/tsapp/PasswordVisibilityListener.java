package com.pelrofen.tsapp;

import android.widget.CompoundButton;

class PasswordVisibilityListener implements CompoundButton.OnCheckedChangeListener {
    final VerifyCodeLoginActivity activity;

    PasswordVisibilityListener(VerifyCodeLoginActivity verifyCodeLoginActivity) {
        this.activity = verifyCodeLoginActivity;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        System.out.println("check:" + isChecked);
        // 1 is plain text and 129 is text with the password variation. Changing the input type
        // moves the cursor, so it is put back at the end.
        this.activity.mPasswordInput.setInputType(isChecked ? 1 : 129);
        this.activity.mPasswordInput.setSelection(this.activity.mPasswordInput.getText().toString().length());
    }
}
