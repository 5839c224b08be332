package com.pelrofen.camcard.login.guide;

import android.content.DialogInterface;

/**
 * Negative button of the keep-data prompt. It closes the login progress if the activity is still
 * live; no login task starts.
 */
final class CancelLoginListener implements DialogInterface.OnClickListener {

    final ThirdPartyLoginCallback callback;

    CancelLoginListener(ThirdPartyLoginCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ThirdPartyLoginCallback t = this.callback;
        GuideLoginFragment thisFragment = callback.fragment;
        if (thisFragment.loginProgressDialog != null && t.fragment.getActivity() != null && !t.fragment.getActivity().isFinishing()) {
            t.fragment.loginProgressDialog.dismiss();
        }
    }
}
