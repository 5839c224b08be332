/*
 * Drives the register screen's UI from messages. Message 21 shows a progress dialog. Message 22
 * hides it and, on success, moves to the verify-code step and starts the countdown. Message 23
 * redraws the resend button from the countdown the timer task decrements.
 */
package com.pelrofen.tsapp;

import android.os.Handler;
import android.os.Message;

import com.pelrofen.BCRLite.R;

import ui.progress.ProgressDialog2;

class RegisterHandler extends Handler {
    final RegisterAccountActivity activity;
    RegisterHandler(RegisterAccountActivity act) {
        activity = act;
    }
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 21:
                // The dialog is built once and reused, so repeated 21 messages show the same
                // instance.
                if (activity.progressDialog == null) {
                    activity.progressDialog = new ProgressDialog2(
                            activity);
                    activity.progressDialog
                            .setMessage(activity
                                    .getString(R.string.c_msg_validate_phone));
                }
                activity.progressDialog.show();
                break;
            case 22:
                if (activity.progressDialog != null
                        && activity.progressDialog.isShowing()) {
                    activity.progressDialog.dismiss();
                }
                // arg1 = 1 marks success; any other value only hides the dialog and keeps the
                // current step.
                if (msg.arg1 == 1) {
                    activity.currentStep = RegisterAccountActivity.STEP_VERIFY_CODE;
                    activity.startCountdown();
                    activity.updateStepView();
                }
                break;
            case 23:
                // A negative count matches neither branch and leaves the button unchanged.
                if (activity.countdownSeconds == 0) {
                    activity.resendButton.setEnabled(true);
                    activity.resendButton
                            .setText(R.string.cc_659_get_verification);
                } else if (activity.countdownSeconds > 0) {
                    activity.resendButton.setEnabled(false);
                    activity.resendButton.setText(activity
                            .getString(
                                    R.string.cc_659_get_verification_countdown,
                                    activity.countdownSeconds));
                }
                break;
        }
        // Every message, handled or not, is then passed on to the base Handler.
        super.handleMessage(msg);
    }
}
