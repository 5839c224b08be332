/*
 * After each edit of the watched field, submit is enabled only when that field and the trimmed
 * mobile number are both non-empty. The watcher then marks the activity as submitted and hides the
 * can't-receive view.
 */
package com.pelrofen.tsapp;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

class PhoneTextWatcher implements TextWatcher {
    final VerifyCodeLoginActivity activity;

    PhoneTextWatcher(VerifyCodeLoginActivity verifyCodeLoginActivity) {
        this.activity = verifyCodeLoginActivity;
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // A mobile number made only of spaces counts as empty after trimming, so submit stays
        // disabled.
        if (!TextUtils.isEmpty(editable) && !TextUtils.isEmpty(this.activity.mMobileNo.getText().toString().trim())) {
            this.activity.mSubmitBtn.setEnabled(true);
        } else {
            this.activity.mSubmitBtn.setEnabled(false);
        }
        // This flag is set on every edit, whether submit ended up enabled or not.
        this.activity.mHasSubmitted = true;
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
