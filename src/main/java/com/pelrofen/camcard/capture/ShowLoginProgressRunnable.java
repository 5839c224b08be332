package com.pelrofen.camcard.capture;

import com.pelrofen.BCRLite.R;

import ui.progress.ProgressDialog2;

/**
 * Shows the login dialog while the account check runs (AccountCheckTask.onPreExecute); it is made
 * once and dismissed by the task's result handlers.
 */
class ShowLoginProgressRunnable implements Runnable {
    final LoginAccountFragment.AccountCheckTask host;

    ShowLoginProgressRunnable(LoginAccountFragment.AccountCheckTask host) {
        this.host = host;
    }

    @Override
    public void run() {
        LoginAccountFragment fragment = host.loginFragment;
        if (fragment.getActivity() == null || fragment.getActivity().isFinishing()) {
            return;
        }
        if (fragment.loginDialog == null) {
            fragment.loginDialog = new ProgressDialog2(fragment.getActivity());
            fragment.loginDialog.setMessage(fragment.getString(R.string.login_in));
            fragment.loginDialog.setCancelable(false);
        }
        if (!fragment.loginDialog.isShowing()) {
            fragment.loginDialog.show();
        }
    }
}
