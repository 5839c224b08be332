/*
 * Runs an ExchangeRequestTask's doInBackground on a background-priority thread. It then posts the
 * result to the UI thread, where ExchangeResultRunnable calls onPostExecute.
 */
package com.pelrofen.camcard.chat;

import android.app.Activity;
import android.os.Process;

class ExchangeTaskRunnable implements Runnable {
    final ExchangeRequestDialog.ExchangeRequestTask task;

    ExchangeTaskRunnable(ExchangeRequestDialog.ExchangeRequestTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        // Called with no arguments, which is fine because doInBackground ignores its varargs.
        Integer result = task.doInBackground();
        ((Activity) task.context).runOnUiThread(new ExchangeResultRunnable(this, result));
    }
}
