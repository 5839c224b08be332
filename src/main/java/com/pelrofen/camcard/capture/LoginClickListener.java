/*
 * Positive-button handler for the logged-out dialog; it starts the login screen from the host
 * activity.
 */
package com.pelrofen.camcard.capture;

import android.content.DialogInterface;
import android.content.Intent;

import com.pelrofen.tsapp.LoginAccountActivity;

class LoginClickListener implements DialogInterface.OnClickListener {
    final DpsGuideDialogFragment dialogFragment;

    LoginClickListener(DpsGuideDialogFragment dialogFragment) {
        this.dialogFragment = dialogFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent login = new Intent(dialogFragment.activity, LoginAccountActivity.class);
        // Login source 102 and request code 3030, the code that DpsGuideDialogFragment's
        // onActivityResult treats as a login.
        login.putExtra("LoginAccountFragment.Login_from", 102);
        dialogFragment.activity.startActivityForResult(login, 3030);
    }
}
