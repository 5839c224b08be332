/*
 * Confirm handler for setting the app lock. It compares the two entered passwords, and when they
 * match and are non-empty, stores the encoded password in the default shared preferences. It then
 * switches the preference's title and click listener to the remove-lock state. A mismatch or an
 * empty entry only shows the lock-failed toast, and in every outcome both fields and the check box
 * are reset.
 */
package com.pelrofen.camcard.settings.preference;

import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.EditText;

import app.util.AppUtils;
import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.Util;
import com.pelrofen.logagent.LogAgent;

class PasswordSetConfirmListener implements DialogInterface.OnClickListener {
    final PasswordDialogPreference preference;
    final CheckBox checkBox;
    final EditText editText;

    PasswordSetConfirmListener(PasswordDialogPreference passwordDialogPreference, EditText editText,
                               CheckBox checkBox) {
        this.preference = passwordDialogPreference;
        this.editText = editText;
        this.checkBox = checkBox;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String string = preference.lockPwdBox.getText().toString();
        String string2 = editText.getText().toString();
        if (string == null || !string.equals(string2)) {
            AppUtils.showPreferenceToast(preference, R.string.lock_failed, 1);
        } else if (string.length() > 0) {
            String b = Util.encodePassword(string, true);
            // The flag encript_cardHolder_Password set to 1 tells PasswordUnlockClickListener to
            // decode the stored value before comparing. commit writes synchronously.
            PreferenceManager.getDefaultSharedPreferences(preference.getContext()).edit().putString("cardHolder_Password", b).putInt("encript_cardHolder_Password", 1).commit();
            preference.lockDialog.dismiss();
            preference.setTitle(R.string.cc_633_remove_app_lock);
            // Swapping the listener makes the next click open the remove-lock flow instead of lock
            // setup.
            preference.setOnPreferenceClickListener(preference.removePasswordClickListener);
            LogAgent.action("OS_General", "app_lock", LogAgent.json().add("is_on", 1).get());
        } else {
            AppUtils.showPreferenceToast(preference, R.string.lock_failed, 1);
        }
        preference.lockPwdBox.setText("");
        editText.setText("");
        checkBox.setChecked(false);
    }
}
