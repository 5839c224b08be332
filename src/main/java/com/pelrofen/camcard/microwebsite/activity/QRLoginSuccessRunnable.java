/*
 * Posted to the activity's handler after qrLogin returns 1, so onSuccess runs on the handler's
 * thread.
 */
package com.pelrofen.camcard.microwebsite.activity;

class QRLoginSuccessRunnable implements Runnable {
    final QRLoginActivity.QRLoginTask task;

    QRLoginSuccessRunnable(QRLoginActivity.QRLoginTask qrLoginTask) {
        task = qrLoginTask;
    }

    @Override
    public void run() {
        task.callback.onSuccess();
    }
}
