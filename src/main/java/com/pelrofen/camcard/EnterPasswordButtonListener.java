/*
 * Serves both buttons of the enter-old-password dialog; only enter_password_ok checks anything.
 * The typed text is encoded with CardUtils.encodePassword(…, true) and compared with the stored
 * cardHolder_Password; on a match dialog 4 opens. Both buttons then clear the field, untick the
 * show box and dismiss this dialog.
 */
package com.pelrofen.camcard;

import android.app.AlertDialog;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

import com.pelrofen.BCRLite.R;

/**
 * The old password, before it is changed: the right one opens the set-password dialog for the new
 * one, a wrong one says so. Cancel closes the dialog.
 */
final class EnterPasswordButtonListener implements View.OnClickListener {
    private final BcrSettingActivity activity;
    private final AlertDialog dialog;
    private final CheckBox showPassword;

    EnterPasswordButtonListener(BcrSettingActivity activity, AlertDialog dialog, CheckBox showPassword) {
        this.activity = activity;
        this.dialog = dialog;
        this.showPassword = showPassword;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ViewIds.enter_password_ok) {
            String stored = PreferenceManager.getDefaultSharedPreferences(activity).getString("cardHolder_Password", null);
            String typed = CardUtils.encodePassword(activity.passwordEdit.getText().toString(), true);
            // No stored password counts as a mismatch; the return skips the dismiss, so the dialog
            // stays open for another try.
            if (stored == null || !stored.equals(typed)) {
                Toast.makeText(activity, R.string.unlock_failed, Toast.LENGTH_LONG).show();
                activity.passwordEdit.setText("");
                return;
            }
            activity.showDialog(4);
        }
        // passwordEdit belongs to the activity, so clearing it here leaves it empty for the next
        // dialog.
        activity.passwordEdit.setText("");
        showPassword.setChecked(false);
        dialog.dismiss();
    }
}
