package com.pelrofen.camcard.cardinfo.activities;

import com.pelrofen.tianshu.TianShuAPI;

class ShareDownloadCallback implements TianShuAPI.TransferListener {
    final CardSlideShowActivity.OriginalImageTask task;
    
    ShareDownloadCallback(CardSlideShowActivity.OriginalImageTask bitmapTask) {
        task = bitmapTask;
    }
    
    @Override
    public void onComplete() {
        // After the transfer completes, the task trims the downloaded file at task.path, as it does
        // a copied original. Start and progress are ignored.
        task.trimImage(task.path);
        
    }

    @Override
    public void onProgress(int progress, long current, long total) {
        
    }

    @Override
    public void onStart() {
        
    }

}
