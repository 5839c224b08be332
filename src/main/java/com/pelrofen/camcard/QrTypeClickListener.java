/*
 * Click listener bound to one decoded QR text and its type; each click logs a trace event and
 * passes both to the capture activity's handleQrResult.
 */
package com.pelrofen.camcard;

import android.view.View;

import com.pelrofen.log.LogAgent2;
import com.pelrofen.util.QRUtil;

class QrTypeClickListener implements View.OnClickListener {
    final BcrCaptureActivity activity;
    final QRUtil.QRTYPE qrType;
    final String text;

    QrTypeClickListener(BcrCaptureActivity activity, String text, QRUtil.QRTYPE qrType) {
        this.activity = activity;
        this.text = text;
        this.qrType = qrType;
    }

    @Override
    public void onClick(View view) {
        LogAgent2.trace(100683);
        this.activity.handleQrResult(this.text, this.qrType);
    }
}
