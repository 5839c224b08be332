/*
 * Observes the image folder sync. It records each folder state in the shared status, maps it to
 * global progress and broadcasts the status. For error -13 on a .jpg, it reprocesses the image in
 * place.
 */
package com.pelrofen.tsapp.sync;

import com.pelrofen.camcard.Util;
import com.pelrofen.tianshu.CloudFile;
import com.pelrofen.tianshu.filesync.FolderSyncer;
import com.pelrofen.tianshu.filesync.SyncProgress;

class ImageSyncListener implements FolderSyncer.SyncObserver {

    final SyncManager manager;

    ImageSyncListener(SyncManager manager) {
        this.manager = manager;
    }

    @Override
    public void onProgress(SyncProgress state) {
        this.manager.status.setState(state);
        // Unlike the card listener, this stores no result and adds no parse share. Example:
        // displayedProgress 40, stepFraction 0.2 and folder progress 50 give 40 + 10 = 50.
        this.manager.currentProgress = this.manager.displayedProgress + (this.manager.stepFraction * state.getProgress());
        this.manager.logger.debug(state.getFolderName() + " onProgress currentStart = " + this.manager.displayedProgress + "  state.getProgress()=" + state.getProgress() + " step = " + this.manager.stepFraction + " globalProgress=" + this.manager.currentProgress);
        this.manager.status.progress = this.manager.currentProgress;
        this.manager.notifyResult(-1, this.manager.status);
    }

    @Override
    public void onItemFailed(CloudFile file, int errCode) {
        if (errCode == -13 && file.fileName.endsWith(".jpg")) {
            Util.processImage(file.filePath, 0, file.filePath, false);
        }
    }
}
