package com.pelrofen.camcard.microwebsite.activity;

/**
 * Passes the raw CamCardSchemeUtil.qrLogin result code to onFailure on the main thread.
 */
class QRLoginFailureRunnable implements Runnable {
    final QRLoginActivity.QRLoginTask task;
    final int errorCode;

    QRLoginFailureRunnable(QRLoginActivity.QRLoginTask qrLoginTask, int errorCode) {
        task = qrLoginTask;
        this.errorCode = errorCode;
    }

    @Override
    public void run() {
        task.callback.onFailure(errorCode);
    }
}
