/*
 * Moves the sync task's progress dialog as messages arrive. Codes 810 and 812 carry a percentage
 * in arg1; other codes are ignored.
 */
package com.pelrofen.util;

import android.os.Handler;
import android.os.Message;

class ProgressHandler extends Handler {
    final InitUtil.SyncDataTask task;

    ProgressHandler(InitUtil.SyncDataTask task) {
        this.task = task;
    }

    @Override // android.os.Handler
    public void handleMessage(Message msg) {
        int what = msg.what;
        switch (what) {
            case 810:
            case 812:
                // arg1 is a percentage of the total card count
                int position = (this.task.cardCount * msg.arg1) / 100;
                this.task.progressDialog.setProgress(position);
                return;
            case 811:
            default:
                return;
        }
    }
}
