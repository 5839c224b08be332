/*
 * Shows or masks the backup password field as the compound button is checked or unchecked; the
 * preference passed to the constructor is not stored.
 */
package com.pelrofen.camcard.settings.preference;

import android.text.InputType;
import android.widget.CompoundButton;
import android.widget.EditText;

class RestoreVisibilityListener implements CompoundButton.OnCheckedChangeListener {
    final EditText editText;

    RestoreVisibilityListener(RestoreDialogPreference restoreDialogPreference, EditText editText) {
        this.editText = editText;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        if (isChecked) {
            // Only the password variation changes; TYPE_CLASS_TEXT is kept in both states.
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
    }
}
