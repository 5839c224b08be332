package com.pelrofen.camcard;

import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.CompoundButton;

/** The card holder password is shown as typed while the box is checked, else masked. */
final class ShowPasswordListener implements CompoundButton.OnCheckedChangeListener {
    private final BcrMainActivity activity;

    ShowPasswordListener(BcrMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        activity.passwordInput.setTransformationMethod(checked ? HideReturnsTransformationMethod.getInstance()
                : PasswordTransformationMethod.getInstance());
    }
}
