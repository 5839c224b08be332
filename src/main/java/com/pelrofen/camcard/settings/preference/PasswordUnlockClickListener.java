/*
 * Confirm handler for removing the app lock. It loads the stored password from the default shared
 * preferences, decodes it when the encryption flag is 1, and compares it with the text in the
 * unlock box. A match clears the stored password and turns the preference back into the set-lock
 * entry, while a mismatch only shows a toast. The unlock box and check box are reset in both
 * cases.
 */
package com.pelrofen.camcard.settings.preference;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.CheckBox;

import app.util.AppUtils;
import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.Util;
import com.pelrofen.logagent.LogAgent;

class PasswordUnlockClickListener implements DialogInterface.OnClickListener {
    final PasswordDialogPreference preference;
    final CheckBox checkBox;

    PasswordUnlockClickListener(PasswordDialogPreference passwordDialogPreference, CheckBox checkBox) {
        this.preference = passwordDialogPreference;
        this.checkBox = checkBox;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(preference.getContext());
        preference.savedPassword = sharedPreferences.getString("cardHolder_Password", null);
        // Only a non-blank value with flag 1 is decoded through encodePassword with false;
        // otherwise the stored text is compared as it is. A missing value leaves savedPassword
        // null, which never equals the entry.
        if (preference.savedPassword != null && preference.savedPassword.trim().length() > 0
                && sharedPreferences.getInt("encript_cardHolder_Password", 0) == 1) {
            preference.savedPassword = Util.encodePassword(preference.savedPassword, false);
        }
        String string = preference.unlockPwdBox.getText().toString();
        if (string != null && string.equals(preference.savedPassword)) {
            // Writing null for the key removes it from the preferences; the encryption flag is
            // left as it was.
            sharedPreferences.edit().putString("cardHolder_Password", null).commit();
            preference.unlockDialog.dismiss();
            preference.setTitle(R.string.cc_633_app_Lock);
            // Restoring setPasswordClickListener makes the next click open lock setup again.
            preference.setOnPreferenceClickListener(preference.setPasswordClickListener);
            LogAgent.action("OS_General", "app_lock", LogAgent.json().add("is_on", 0).get());
        } else {
            AppUtils.showPreferenceToast(preference, R.string.unlock_failed, 1);
        }
        preference.unlockPwdBox.setText("");
        checkBox.setChecked(false);
    }
}
