/*
 * Receives the result of an account lookup for a LoginFragment. It closes the fragment's loading
 * dialog and passes the message to ShowAccountNotFoundTask on the UI thread, along with the
 * account this callback was built for.
 */
package com.pelrofen.camcard.login;

import com.pelrofen.tianshu.TianShuAPI;

class AccountCheckCallback implements LoginHelper.ResultCallback {
    final String account;
    final LoginFragment fragment;

    AccountCheckCallback(LoginFragment fragment, String account) {
        this.fragment = fragment;
        this.account = account;
    }

    @Override
    public void onResult(String message) {
        // A detached or finishing activity drops the result, so neither the dialog nor the task is
        // touched.
        if (fragment.getActivity() == null || fragment.getActivity().isFinishing()) {
            return;
        }
        if (fragment.nextLoadingDialog != null) {
            fragment.nextLoadingDialog.dismiss();
        }
        fragment.getActivity().runOnUiThread(new ShowAccountNotFoundTask(this, message));
    }

    @Override
    public void onResultWithInfo(int errorCode, TianShuAPI.SendVcodeResult verifyResult) {
    }
}
