/*
 * Account-type callback for the forgot-password button. Once the lookup returns, it dismisses the
 * fragment's progress dialog and hands the result to ResetPasswordRunnable on the UI thread.
 */
package com.pelrofen.camcard.login.guide;

import com.pelrofen.camcard.login.LoginHelper;
import com.pelrofen.tianshu.TianShuAPI;

class ResetPasswordCallback implements LoginHelper.ResultCallback {
    final GuideLoginFragment fragment;
    final String account;

    ResetPasswordCallback(GuideLoginFragment fragment, String account) {
        this.fragment = fragment;
        this.account = account;
    }

    @Override
    public void onResultWithInfo(int errCode, TianShuAPI.SendVcodeResult result) {
    }

    @Override
    public void onResult(String accountName) {
        // Nothing happens when the fragment is detached or its activity is finishing.
        if (fragment.getActivity() == null) {
            return;
        }
        if (fragment.getActivity().isFinishing()) {
            return;
        }
        if (fragment.loginProgressDialog != null) {
            fragment.loginProgressDialog.dismiss();
        }
        fragment.getActivity().runOnUiThread(new ResetPasswordRunnable(this, accountName));
    }
}
