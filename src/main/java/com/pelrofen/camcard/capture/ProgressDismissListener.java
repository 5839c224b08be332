/*
 * Click listener that closes the login progress dialog of the fragment held by an account-check
 * task.
 */
package com.pelrofen.camcard.capture;

import android.content.DialogInterface;

class ProgressDismissListener implements DialogInterface.OnClickListener {
    final LoginAccountFragment.AccountCheckTask host;

    ProgressDismissListener(LoginAccountFragment.AccountCheckTask host) {
        this.host = host;
    }

    public void onClick(DialogInterface dialog, int which) {
        // Nothing happens when the dialog is null or the fragment's activity is missing or
        // finishing.
        if (this.host.loginFragment.loginDialog != null && this.host.loginFragment.getActivity() != null && !this.host.loginFragment.getActivity().isFinishing()) {
            this.host.loginFragment.loginDialog.dismiss();
        }
    }
}
