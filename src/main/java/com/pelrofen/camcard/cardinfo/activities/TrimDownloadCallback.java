/*
 * Transfer listener for the original-image download started by TrimSaveTask; on completion it
 * sends the activity's handler code 10004, the same code TrimSaveTask sends after copying a local
 * file.
 */
package com.pelrofen.camcard.cardinfo.activities;

import com.pelrofen.tianshu.TianShuAPI;

class TrimDownloadCallback implements TianShuAPI.TransferListener {
    final TrimSaveTask task;
    
    TrimDownloadCallback(TrimSaveTask asyncTask) {
        task = asyncTask;
    }

    @Override
    public void onComplete() {
        task.activity.handler
                .sendEmptyMessage(10004);
    }

    @Override
    public void onProgress(int progress, long current, long total) {

    }

    @Override
    public void onStart() {

    }
}
