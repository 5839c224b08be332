/*
 * Clears the activity's isQrDialogShowing flag whenever the QR dialog is dismissed or cancelled,
 * so later checks see it closed.
 */
package com.pelrofen.camcard.mycard;

import android.content.DialogInterface;

class QrDialogDismissListener implements DialogInterface.OnDismissListener {
    final MyCardQrCodeActivity activity;

    QrDialogDismissListener(MyCardQrCodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        activity.isQrDialogShowing = false;
    }
}
