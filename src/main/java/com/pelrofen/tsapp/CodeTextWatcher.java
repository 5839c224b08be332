/*
 * After each edit, this watcher enables or disables the resend control using the mobile number
 * field and the activity's resend counter. It resets a countdown that is still running and hides
 * the can't-receive view.
 */
package com.pelrofen.tsapp;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

class CodeTextWatcher implements TextWatcher {
    final VerifyCodeLoginActivity activity;

    CodeTextWatcher(VerifyCodeLoginActivity verifyCodeLoginActivity) {
        this.activity = verifyCodeLoginActivity;
    }

    @Override
    public void afterTextChanged(Editable editable) {
        String text = this.activity.mMobileNo.getText().toString();
        // Resend is allowed only when a number is present and the counter is at 30 or at 0. With a
        // number entered and the counter at 17, resend is disabled.
        if (!TextUtils.isEmpty(text) && (this.activity.mResendCount == 30 || this.activity.mResendCount == 0)) {
            this.activity.mResendText.setEnabled(true);
        } else {
            this.activity.mResendText.setEnabled(false);
        }
        // When a number is present and the counter is between 1 and 29, the activity's
        // resetCountdown is called.
        if (!TextUtils.isEmpty(text) && this.activity.mResendCount > 0 && this.activity.mResendCount < 30) {
            this.activity.resetCountdown();
        }
        // Any edit hides the can't-receive view.
        if (this.activity.mCantReceiveView.getVisibility() == View.VISIBLE) {
            this.activity.mCantReceiveView.setVisibility(View.GONE);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
    }
}
