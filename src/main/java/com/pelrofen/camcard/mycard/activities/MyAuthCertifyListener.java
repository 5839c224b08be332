/*
 * Result listener for a pre-operation dialog: confirming opens ZmCreditCertifyActivity from the
 * auth list screen, and cancelling does nothing.
 */
package com.pelrofen.camcard.mycard.activities;

import android.content.Intent;

import com.pelrofen.camcard.capture.PreOperationDialogFragment;
import com.pelrofen.camcard.zmcredit.ZmCreditCertifyActivity;

final class MyAuthCertifyListener implements PreOperationDialogFragment.ResultListener {
    final MyAuthListActivity activity;

    MyAuthCertifyListener(MyAuthListActivity this$0) {
        this.activity = this$0;
    }

    @Override
    public final void onCancel() {
    }

    @Override
    public final void onConfirm() {
        activity.startActivity(new Intent(activity, ZmCreditCertifyActivity.class));
    }
}
