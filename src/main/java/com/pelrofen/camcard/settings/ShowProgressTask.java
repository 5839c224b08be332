/*
 * Sends message 1 to the delegate's handler and ignores any exception; PaymentVerifyTask runs it
 * through runOnUiThread.
 */
package com.pelrofen.camcard.settings;

class ShowProgressTask implements Runnable {
    @Override
    public void run() {
        try {
            task.delegate.mHandler.sendEmptyMessage(1);
        } catch (Exception e) {
        }
    }

    final PaymentVerifyTask task;

    ShowProgressTask(PaymentVerifyTask task) {
        this.task = task;
    }
}
