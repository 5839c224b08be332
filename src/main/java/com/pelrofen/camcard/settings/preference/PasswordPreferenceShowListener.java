/*
 * Opens the unlock dialog when the preference is clicked and raises the soft keyboard for its
 * password box.
 */
package com.pelrofen.camcard.settings.preference;

import android.preference.Preference;

import com.pelrofen.util.PermissionRequester;

class PasswordPreferenceShowListener implements Preference.OnPreferenceClickListener {
    final PasswordDialogPreference preference;

    PasswordPreferenceShowListener(PasswordDialogPreference passwordDialogPreference) {
        this.preference = passwordDialogPreference;
    }

    @Override
    public boolean onPreferenceClick(Preference clickedPreference) {
        preference.unlockDialog.show();
        // The keyboard request is skipped when the box is null, but the dialog is shown first in
        // either case.
        if (preference.unlockPwdBox != null) {
            PermissionRequester.showSoftInput(preference.getContext(), preference.unlockPwdBox);
        }
        return true;
    }
}
