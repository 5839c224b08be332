/*
 * One listener serves the password dialog's buttons and tells them apart by view id. It compares
 * the typed text with activity.cardHolderPassword and starts CardHolderList on a match.
 */
package com.pelrofen.camcard;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.cardholder.CardHolderList;

/**
 * The card holder's password dialog: the right password opens the card holder, a wrong one says
 * so and clears the field; cancel closes the dialog.
 */
final class PasswordClickListener implements View.OnClickListener {
    private final BcrMainActivity activity;
    private final AlertDialog dialog;
    private final CheckBox showPassword;

    PasswordClickListener(BcrMainActivity activity, AlertDialog dialog, CheckBox showPassword) {
        this.activity = activity;
        this.dialog = dialog;
        this.showPassword = showPassword;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ViewIds.passwordConfirmButton) {
            String typed = activity.passwordInput.getText().toString();
            // Exact, case-sensitive comparison. On failure the early return keeps the dialog open
            // and leaves the showPassword box as it is.
            if (!typed.equals(activity.cardHolderPassword)) {
                Toast.makeText(activity, R.string.unlock_failed, Toast.LENGTH_LONG).show();
                activity.passwordInput.setText("");
                return;
            }
            activity.startActivity(new Intent(activity, CardHolderList.class));
        }
        // Reached after a correct password or from any other button. The field and box are reset
        // before dismiss, so the next opening starts empty.
        activity.passwordInput.setText("");
        showPassword.setChecked(false);
        dialog.dismiss();
    }
}
