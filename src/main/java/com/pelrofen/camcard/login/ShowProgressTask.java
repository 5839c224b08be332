/*
 * Shows the account-check progress dialog of the login fragment.
 */
package com.pelrofen.camcard.login;

import com.pelrofen.camcard.Util;

import ui.progress.ProgressDialog2;

/** Shows the login progress while the account is checked. */
class ShowProgressTask implements Runnable {
    private final LoginFragment.CheckAccountTask task;

    ShowProgressTask(LoginFragment.CheckAccountTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        LoginFragment fragment = task.fragment;
        // A finished activity cannot host a dialog, so nothing is shown.
        if (Util.isActivityFinished(fragment.getActivity())) {
            return;
        }
        // Created once and kept on the fragment, so later checks show the same instance.
        if (fragment.loginDialog == null) {
            fragment.loginDialog = new ProgressDialog2(fragment.getActivity());
        }
        fragment.loginDialog.show();
    }
}
