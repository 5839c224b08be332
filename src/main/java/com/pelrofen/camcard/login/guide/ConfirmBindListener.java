/*
 * OK button of the local-data warning shown by ThirdPartyLoginCallback.onAuthorized. It runs the
 * third-party login with the values stored when the dialog was built.
 */
package com.pelrofen.camcard.login.guide;

import android.content.DialogInterface;

import com.pelrofen.camcard.capture.ThirdPartyLoginTask;

final class ConfirmBindListener implements DialogInterface.OnClickListener {
    final ThirdPartyLoginCallback callback;
    final String account;
    final String extra;
    final String loginType;

    ConfirmBindListener(ThirdPartyLoginCallback callback, String account, String extra, String loginType) {
        this.callback = callback;
        this.account = account;
        this.extra = extra;
        this.loginType = loginType;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ThirdPartyLoginTask task = new ThirdPartyLoginTask(this.callback.fragment.getContext());
        task.setCallback(this.callback.fragment.socialLoginCallback);
        // The arguments go in the order account, extra, login type, the same order as the direct
        // call in onAuthorized, and the results reach socialLoginCallback.
        task.execute(account, extra, loginType);
    }
}
