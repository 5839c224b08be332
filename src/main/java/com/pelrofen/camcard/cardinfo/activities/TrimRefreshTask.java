/*
 * Runnable that, when run, dismisses the loading dialog through the activity of its LoadImageTask.
 */
package com.pelrofen.camcard.cardinfo.activities;

class TrimRefreshTask implements Runnable {
    final ManualScannerTrimActivity.LoadImageTask owner;
    
    TrimRefreshTask(ManualScannerTrimActivity.LoadImageTask loadImageTask) {
        owner = loadImageTask;
    }

    @Override
    public void run() {
        owner.activity.dismissLoadingDialog();
    }

}
