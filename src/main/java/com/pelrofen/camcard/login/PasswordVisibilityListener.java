/*
 * Switches the password field between plain and masked text when the show-password box changes,
 * and logs each click under the page's log tag.
 */
package com.pelrofen.camcard.login;

import android.text.InputType;
import android.widget.CompoundButton;

import com.pelrofen.logagent.LogAgent;

class PasswordVisibilityListener implements CompoundButton.OnCheckedChangeListener {

    final SetPasswordFragment fragment;
    PasswordVisibilityListener(SetPasswordFragment setPasswordFragmentArg) {
        fragment = setPasswordFragmentArg;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        LogAgent.action(fragment.pageLogTag, "click_display_eye", null);
        // When checked, the text is shown plainly; when unchecked, the password variation flag is
        // added so the text is masked.
        fragment.passwordEdit.setInputType(isChecked ?
                InputType.TYPE_CLASS_TEXT : InputType.TYPE_CLASS_TEXT +
                InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // After the input type changes, the cursor is moved back to the end of the typed text.
        fragment.passwordEdit.setSelection(fragment.passwordEdit.getText().toString().length());
    }
}
