/*
 * Passes the pre-operation dialog's result to the QR code activity: a confirm loads the QR code
 * and a cancel finishes the activity.
 */
package com.pelrofen.camcard.mycard;

import com.pelrofen.camcard.capture.PreOperationDialogFragment;

class MyCardQrCodeListener implements PreOperationDialogFragment.ResultListener {
    final MyCardQrCodeActivity activity;

    MyCardQrCodeListener(MyCardQrCodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfirm() {
        activity.loadQrCode();
    }

    @Override
    public void onCancel() {
        activity.finish();
    }
}
