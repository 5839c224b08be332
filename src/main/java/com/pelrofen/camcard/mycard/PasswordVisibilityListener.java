/*
 * Switches the bind screen's password field between shown and masked text when the check box
 * changes.
 */
package com.pelrofen.camcard.mycard;

import android.text.InputType;
import android.widget.CompoundButton;

class PasswordVisibilityListener implements CompoundButton.OnCheckedChangeListener {
    final BindNewAccountActivity activity;

    PasswordVisibilityListener(BindNewAccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        System.out.println("check:" + isChecked);
        // Checked shows plain text, while unchecked adds the password variation to mask it.
        activity.passwordEdit.setInputType(isChecked ? InputType.TYPE_CLASS_TEXT :
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // The cursor is put back at the end of the text after the input type change.
        activity.passwordEdit.setSelection(activity.passwordEdit.getText().toString().length());
    }
}
