package com.pelrofen.camcard.settings.preference;

import android.widget.CompoundButton;
import android.widget.EditText;

/**
 * Shows or masks the backup password field as the checkbox changes.
 */
class RestoreVisibilityListener implements CompoundButton.OnCheckedChangeListener {
    final EditText editText;

    RestoreVisibilityListener(RestoreDialogPreference restoreDialogPreference, EditText editText) {
        this.editText = editText;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // 145 shows the password text, 129 masks it
        if (isChecked) {
            editText.setInputType(145);
        } else {
            editText.setInputType(129);
        }
    }
}
