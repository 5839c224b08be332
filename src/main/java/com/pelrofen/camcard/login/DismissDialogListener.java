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
        if ((this.owner.loginFragment.nextLoadingDialog != null)
                && this.owner.loginFragment.getActivity() != null && !this.owner.loginFragment.getActivity().isFinishing()) {
            this.owner.loginFragment.nextLoadingDialog.dismiss();
        }
    }
}
