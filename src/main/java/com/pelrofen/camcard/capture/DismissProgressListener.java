/*
 * Click listener that closes the fragment's login progress dialog, whichever button was pressed.
 */
package com.pelrofen.camcard.capture;

import android.content.DialogInterface;

class DismissProgressListener implements DialogInterface.OnClickListener {
    final LoginAccountFragment fragment;

    DismissProgressListener(LoginAccountFragment fragment) {
        this.fragment = fragment;
    }

    public void onClick(DialogInterface dialog, int which) {
        // Skipped when the dialog is null, the fragment has no activity, or the activity is
        // finishing.
        if (this.fragment.loginDialog != null && this.fragment.getActivity() != null && !this.fragment.getActivity().isFinishing()) {
            this.fragment.loginDialog.dismiss();
        }
    }
}
