package com.pelrofen.tsapp.message;

import com.pelrofen.tsapp.sync.SyncService;

/**
 * Sends what is waiting: asks the sync service for an immediate automatic sync, which uploads the
 * pending changes.
 */
class SendMessageRunnable implements Runnable {
    final MessageService service;

    SendMessageRunnable(MessageService service) {
        this.service = service;
    }

    @Override
    public void run() {
        SyncService.startSyncService(service, "com.pelrofen.camcard_SYNC_AUTO_MUST");
    }
}
