/*
 * Result callback for the confirm action: both outcomes send handler message 2 to hide the
 * progress dialog and finish QRLoginActivity. A failure first opens QRLoginErrorActivity with the
 * raw result code.
 */
package com.pelrofen.camcard.microwebsite.activity;

import android.content.Intent;

class QRLoginDialogCallback implements QRLoginActivity.LoginResultCallback {
    final QRLoginActivity activity;

    QRLoginDialogCallback(QRLoginActivity qrLoginActivity) {
        activity = qrLoginActivity;
    }

    @Override
    public void onSuccess() {
        activity.handler.sendEmptyMessage(2);
        activity.finish();
    }

    @Override
    public void onFailure(int result) {
        activity.handler.sendEmptyMessage(2);
        Intent intent = new Intent(activity, QRLoginErrorActivity.class);
        intent.putExtra(QRLoginErrorActivity.intent_qr_login_error, result);
        activity.startActivity(intent);
        activity.finish();
    }
}
