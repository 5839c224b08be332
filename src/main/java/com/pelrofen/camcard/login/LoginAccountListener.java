package com.pelrofen.camcard.login;

import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.capture.LoginAccountFragment;
import com.pelrofen.log.LogAgent2;

class LoginAccountListener implements LoginAccountFragment.LoginResultListener {

    final LoginFragment.CheckAccountTask owner;
    LoginAccountListener(LoginFragment.CheckAccountTask owner) {
        this.owner = owner;
    }

    @Override
    public void onLoginFailed() {
        if (this.owner.loginFragment.nextLoadingDialog != null
                && this.owner.loginFragment.getActivity() != null && !this.owner.loginFragment.getActivity().isFinishing()) {
            this.owner.loginFragment.nextLoadingDialog.dismiss();
        }
    }

    @Override
    public void onLoginSucceeded() {
        LogAgent2.logAction(101005, this.owner.loginFragment.verifyCodeLogin ? "verify" : "others");
        if (this.owner.loginFragment.getActivity() == null || this.owner.loginFragment.getActivity().isFinishing()) {
            return;
        }
        LogAgent2.logEvent(101210);
        try {
            if (this.owner.loginFragment.fromPreOperationDialog) {
                if ((this.owner.loginFragment.nextLoadingDialog != null)
                        && this.owner.loginFragment.getActivity() != null && !this.owner.loginFragment.getActivity().isFinishing()) {
                    this.owner.loginFragment.nextLoadingDialog.dismiss();
                }
                this.owner.loginFragment.getActivity().finish();
                return;
            }
            LoginHelper.finishLoginFlow(
                    ((BcrApplication) this.owner.loginFragment.getActivity().getApplication()).getCurrentUserId(),
                    this.owner.loginFragment,
                    this.owner.loginFragment.nextLoadingDialog,
                    LoginHelper.loginFrom,
                    this.owner.loginFragment.needShareMyCard);
        } catch (Exception e) {
            if ((this.owner.loginFragment.nextLoadingDialog != null)
                    && this.owner.loginFragment.getActivity() != null && !this.owner.loginFragment.getActivity().isFinishing()) {
                this.owner.loginFragment.nextLoadingDialog.dismiss();
            }
            e.printStackTrace();
        }
    }
}
