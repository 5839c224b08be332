/*
 * Cancel button of the local-data warning shown by ThirdPartyLoginCallback.onAuthorized. It only
 * dismisses the fragment's login progress dialog.
 */
package com.pelrofen.camcard.login.guide;

import android.content.DialogInterface;

final class CancelLoginListener implements DialogInterface.OnClickListener {

    final ThirdPartyLoginCallback callback;

    CancelLoginListener(ThirdPartyLoginCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The dismiss is skipped when the activity is gone or already finishing.
        if (callback.fragment.loginProgressDialog != null && callback.fragment.getActivity() != null && !callback.fragment.getActivity().isFinishing()) {
            callback.fragment.loginProgressDialog.dismiss();
        }
    }
}
