/*
 * Switches one or more password fields between plain and masked text whenever a check box changes.
 */
package com.pelrofen.camcard;

import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.CompoundButton;
import android.widget.EditText;

/** Shows a password field's text while the box is checked, else masks it. */
final class BackupPasswordShowListener implements CompoundButton.OnCheckedChangeListener {
    private final EditText[] fields;

    BackupPasswordShowListener(BcrSettingActivity activity, EditText... fields) {
        this.fields = fields;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        for (EditText field : fields) {
            // Every field gets the same transformation, so the fields always show or hide
            // together; HideReturnsTransformationMethod shows the text as typed.
            field.setTransformationMethod(checked ? HideReturnsTransformationMethod.getInstance()
                    : PasswordTransformationMethod.getInstance());
        }
    }
}
