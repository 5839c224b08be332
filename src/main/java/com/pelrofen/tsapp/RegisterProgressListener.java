/*
 * Reacts to the login that follows registration, reading the RegisterSubmitTask's progressDialog
 * and activity. A failed login only closes the progress dialog and leaves the activity open; a
 * successful one either finishes the activity or hands the dialog on to the account binding check.
 */
package com.pelrofen.tsapp;

import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.capture.LoginAccountFragment;

class RegisterProgressListener implements LoginAccountFragment.LoginResultListener {
    final RegisterAccountActivity.RegisterSubmitTask holder;

    RegisterProgressListener(RegisterAccountActivity.RegisterSubmitTask holder) {
        this.holder = holder;
    }

    @Override
    public void onLoginFailed() {
        if (this.holder.progressDialog != null && this.holder.progressDialog.isShowing()) {
            this.holder.progressDialog.dismiss();
        }
    }

    @Override
    public void onLoginSucceeded() {
        try {
            // From the pre-operation dialog the activity just closes; otherwise verifyBindAccount
            // receives the progress dialog without it being dismissed here.
            if (this.holder.activity.fromPreOperationDialog) {
                if (this.holder.progressDialog != null && this.holder.progressDialog.isShowing()) {
                    this.holder.progressDialog.dismiss();
                }
                this.holder.activity.finish();
            } else {
                LoginAccountFragment.verifyBindAccount(((BcrApplication) this.holder.activity.getApplication()).getCurrentAccount().getEmail(), this.holder.activity, this.holder.progressDialog, -1, this.holder.activity.needShareMyCard);
            }
        } catch (Exception e) {
            if (this.holder.progressDialog != null && this.holder.progressDialog.isShowing()) {
                this.holder.progressDialog.dismiss();
            }
            this.holder.activity.finish();
            e.printStackTrace();
        }
    }
}
