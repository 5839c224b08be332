/*
 * Handles the confirm button of a pre-operation dialog by running Util.runWithToken with a
 * TokenWebViewCallback built around this object, which carries the activity and the url; cancel
 * does nothing.
 */
package com.pelrofen.camcard;

import android.app.Activity;

import com.pelrofen.camcard.capture.PreOperationDialogFragment;

class ConfirmCallback implements PreOperationDialogFragment.ResultListener {
    final Activity activity;
    final String url;

    ConfirmCallback(SchemeRouter router, Activity activity, String url) {

        this.activity = activity;
        this.url = url;
    }

    @Override
    public void onConfirm() {
        Util.runWithToken(activity, new TokenWebViewCallback(this));
    }

    @Override
    public void onCancel() {

    }
}
