package com.pelrofen.camcard.login.guide;

import com.pelrofen.camcard.login.LoginHelper;
import com.pelrofen.tianshu.TianShuAPI;

/**
 * Account-check callback for the find-password link. It holds the typed account for the reset
 * screen.
 */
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
        // Drops the result if the fragment is detached or the activity is finishing.
        GuideLoginFragment thisFragment = fragment;
        if (thisFragment.getActivity() == null) {
            return;
        }
        if (thisFragment.getActivity().isFinishing()) {
            return;
        }
        if (thisFragment.loginProgressDialog != null) {
            thisFragment.loginProgressDialog.dismiss();
        }
        thisFragment.getActivity().runOnUiThread(new ResetPasswordRunnable(this, accountName));
    }
}
