/*
 * Observes the card folder sync. Each progress report is stored as the manager's result, where
 * CardParseListener reads it. The report is then mapped into global progress and broadcast with
 * the shared status.
 */
package com.pelrofen.tsapp.sync;

import com.pelrofen.camcard.Util;
import com.pelrofen.tianshu.CloudFile;
import com.pelrofen.tianshu.filesync.FolderSyncer;
import com.pelrofen.tianshu.filesync.SyncProgress;

class CardSyncListener implements FolderSyncer.SyncObserver {

    final SyncManager manager;

    CardSyncListener(SyncManager manager) {
        this.manager = manager;
    }

    @Override
    public void onProgress(SyncProgress state) {
        this.manager.result = state;
        this.manager.status.setState(state);
        // Global progress is the displayed start, plus cardStep scaled by the folder's own
        // progress, plus the parse share already held in cardProgress.
        this.manager.currentProgress = this.manager.displayedProgress + (this.manager.cardStep * state.getProgress()) + this.manager.cardProgress;
        this.manager.status.progress = this.manager.currentProgress;
        this.manager.notifyResult(-1, this.manager.status);
        Util.d("SyncThread", "cardSyncProgress onProgress globalProgress=" + this.manager.currentProgress + " mCardParseProgress " + this.manager.cardProgress);
    }

    @Override
    public void onItemFailed(CloudFile file, int errCode) {
        if (errCode == -13 && file.fileName.endsWith(".jpg")) {
            Util.processImage(file.filePath, 0, file.filePath, false);
        }
    }
}
