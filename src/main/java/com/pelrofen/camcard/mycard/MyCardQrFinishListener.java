/*
 * Dialog button listener that closes the QR code screen it was built with, whatever button was
 * pressed.
 */
package com.pelrofen.camcard.mycard;

import android.content.DialogInterface;

final class MyCardQrFinishListener implements DialogInterface.OnClickListener {
    final MyCardQrCodeActivity qrCodeActivity;

    MyCardQrFinishListener(MyCardQrCodeActivity this$0) {
        qrCodeActivity = this$0;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        qrCodeActivity.finish();
    }
}
