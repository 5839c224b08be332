/*
 * Result callback for cancel: either outcome hides the progress dialog through handler message 2
 * and finishes QRLoginActivity, ignoring the result code.
 */
package com.pelrofen.camcard.microwebsite.activity;

class QRLoginFinishCallback implements QRLoginActivity.LoginResultCallback {
    final QRLoginActivity activity;

    QRLoginFinishCallback(QRLoginActivity qrLoginActivity) {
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
        activity.finish();
    }
}
