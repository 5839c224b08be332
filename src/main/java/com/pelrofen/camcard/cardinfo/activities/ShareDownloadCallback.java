package com.pelrofen.camcard.cardinfo.activities;

import com.pelrofen.tianshu.TianShuAPI;

class ShareDownloadCallback implements TianShuAPI.TransferListener {
    final CardSlideShowActivity.BitmapTask task;
    
    ShareDownloadCallback(CardSlideShowActivity.BitmapTask bitmapTask) {
        task = bitmapTask;
    }
    
    @Override
    public void onComplete() {
        // After the transfer completes, the task loads the downloaded file at task.path. Start and
        // progress are ignored.
        task.loadImage(task.path);
        
    }

    @Override
    public void onProgress(int progress, long current, long total) {
        
    }

    @Override
    public void onStart() {
        
    }

}
