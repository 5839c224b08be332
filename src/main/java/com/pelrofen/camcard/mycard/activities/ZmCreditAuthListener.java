/*
 * Pre-operation dialog listener for zmxy credit authorization: confirming starts
 * ZmCreditCertifyActivity from the auth list activity, and cancel does nothing.
 */
package com.pelrofen.camcard.mycard.activities;

import android.content.Intent;

import com.pelrofen.camcard.capture.PreOperationDialogFragment;
import com.pelrofen.camcard.zmcredit.ZmCreditCertifyActivity;

class ZmCreditAuthListener implements PreOperationDialogFragment.ResultListener {
    final MyAuthListActivity activity;

    ZmCreditAuthListener(MyAuthListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfirm() {
        Intent intent = new Intent(activity, ZmCreditCertifyActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public void onCancel() {

    }
}
