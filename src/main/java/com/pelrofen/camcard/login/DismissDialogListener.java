/*
 * Dialog click handler that closes the login fragment's next-step loading dialog, reaching it
 * through the check-account task that owns this listener.
 */
package com.pelrofen.camcard.login;

import android.content.DialogInterface;

/**
 * Dismisses the loading dialog of the owning login fragment.
 */
class DismissDialogListener implements DialogInterface.OnClickListener {

    final LoginFragment.CheckAccountTask owner;

    DismissDialogListener(LoginFragment.CheckAccountTask owner) {
        this.owner = owner;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Dismisses only when the dialog exists and the hosting activity is attached and not
        // finishing, so no dismiss runs on a window that is being torn down.
        if ((this.owner.fragment.nextLoadingDialog != null)
                && this.owner.fragment.getActivity() != null && !this.owner.fragment.getActivity().isFinishing()) {
            this.owner.fragment.nextLoadingDialog.dismiss();
        }
    }
}
