/*
 * Dialog button listener that closes the loading dialog of the ThirdPartyLoginHandler's fragment;
 * the handler uses it as the cancel choice of its sync prompt.
 */
package com.pelrofen.camcard.login;

import android.content.DialogInterface;

class CancelProgressListener implements android.content.DialogInterface.OnClickListener {
    final ThirdPartyLoginHandler parent;

    CancelProgressListener(ThirdPartyLoginHandler parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // The dialog is dismissed only while it exists and the activity is attached and not
        // finishing.
        if (parent.fragment.nextLoadingDialog != null && parent.fragment.getActivity() != null && !parent.fragment.getActivity().isFinishing()) {
            parent.fragment.nextLoadingDialog.dismiss();
        }
    }
}
