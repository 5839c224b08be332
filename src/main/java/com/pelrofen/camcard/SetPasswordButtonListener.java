/*
 * Handles both buttons of the set-password dialog: the OK button validates and saves, while any
 * other view only resets the fields and dismisses the dialog.
 */
package com.pelrofen.camcard;

import android.app.AlertDialog;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.pelrofen.BCRLite.R;

/**
 * The set-password dialog: OK stores the password (encrypted) when both fields match and are not
 * empty; the preference then offers to change it. Cancel closes the dialog.
 */
final class SetPasswordButtonListener implements View.OnClickListener {
    private final BcrSettingActivity activity;
    private final EditText confirm;
    private final AlertDialog dialog;
    private final CheckBox showPassword;

    SetPasswordButtonListener(BcrSettingActivity activity, EditText confirm, AlertDialog dialog, CheckBox showPassword) {
        this.activity = activity;
        this.confirm = confirm;
        this.dialog = dialog;
        this.showPassword = showPassword;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ViewIds.set_password_ok) {
            String password = activity.cardHolderPasswordEdit.getText().toString();
            // An empty password or a differing confirmation only shows a toast and returns. The
            // dialog stays open with the typed text, so the user can correct it.
            if (password.length() == 0 || !password.equals(confirm.getText().toString())) {
                Toast.makeText(activity, R.string.msg_account_pwd_not_match, Toast.LENGTH_LONG).show();
                return;
            }
            // The stored value is the encodePassword result, and the flag 1 marks it as encoded;
            // commit writes both synchronously.
            PreferenceManager.getDefaultSharedPreferences(activity).edit()
                    .putString("cardHolder_Password", CardUtils.encodePassword(password, true))
                    .putInt("encript_cardHolder_Password", 1).commit();
            activity.cardHolderPassword = password;
            activity.passwordPreference.setTitle(R.string.cc_pwd_title_191_v2);
            activity.passwordPreference.setSummary(R.string.cc_pwd_title_192_v2);
            // From now on the preference's click goes to the change-password listener, so the set
            // dialog is not offered again.
            activity.passwordPreference.setOnPreferenceClickListener(activity.changePasswordClickListener);
        }
        // The fields are cleared and the box unchecked before dismissing, so the next opening
        // starts empty.
        activity.cardHolderPasswordEdit.setText("");
        confirm.setText("");
        showPassword.setChecked(false);
        dialog.dismiss();
    }
}
