/*
 * Tracks parse progress for the shared SyncManager. It writes the skipped count into the manager's
 * stored folder result. While a card sync runs, it adds the parse offset's share to the global
 * progress, then pushes the status through notifyResult(-1, ...). It does nothing until
 * CardSyncListener has stored a result.
 */
package com.pelrofen.tsapp.sync;

import com.pelrofen.camcard.Util;

class CardParseListener implements CardSyncThread.ProgressCallback {
    final SyncManager manager;

    CardParseListener(SyncManager manager) {
        this.manager = manager;
    }

    public void onProgress(int offset, int success, int skipped) {
        if (this.manager.result != null) {
            this.manager.result.skippedCount = skipped;
            this.manager.status.setState(this.manager.result);
            if (this.manager.cardSyncing) {
                // Skips the progress math when ccDown is zero, so no division by a zero count
                // happens.
                if (this.manager.ccDown > 0) {
                    // Example: cardStep 0.5, offset 30 and ccDown 60 give 0.5*100*30/60 = 25.
                    this.manager.cardProgress = this.manager.cardStep * 100.0f * offset / this.manager.ccDown;
                    this.manager.currentProgress = this.manager.displayedProgress + (this.manager.cardStep * this.manager.result.getProgress()) + this.manager.cardProgress;
                    this.manager.status.progress = this.manager.currentProgress;
                    Util.d("SyncThread", "parseListener onProgress globalProgress=" + this.manager.currentProgress + " mCardParseProgress " + this.manager.cardProgress);
                }
            }
            this.manager.notifyResult(-1, this.manager.status);
        }
    }
}
