/*
 * Cancels the keep-cards dialog by closing the guide login's progress dialog; no login is started.
 */
package com.pelrofen.camcard.login.guide;

import android.content.DialogInterface;

/** "Cancel" to keeping this device's cards: no login, the progress goes away. */
class KeepDataCancelListener implements DialogInterface.OnClickListener {
    final GuideLoginFragment.LoginCheckTask task;

    KeepDataCancelListener(GuideLoginFragment.LoginCheckTask task) {
        this.task = task;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        GuideLoginFragment fragment = task.fragment;
        // The dialog may never have been created or may already be closed, so both are checked.
        if (fragment.loginProgressDialog != null && fragment.loginProgressDialog.isShowing()) {
            fragment.loginProgressDialog.dismiss();
        }
    }
}
