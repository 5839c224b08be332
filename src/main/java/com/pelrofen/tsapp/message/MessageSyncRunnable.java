package com.pelrofen.tsapp.message;

import com.pelrofen.tsapp.sync.SyncService;

/**
 * The service's background loop: while it runs, an automatic sync is requested every 30 minutes.
 * Stopping the service interrupts the wait and ends the loop.
 */
class MessageSyncRunnable implements Runnable {
    static final long INTERVAL = 30 * 60 * 1000L;
    final MessageService service;

    MessageSyncRunnable(MessageService service) {
        this.service = service;
    }

    @Override
    public void run() {
        while (service.running) {
            SyncService.startSyncService(service, "com.pelrofen.camcard_SYNC_AUTO");
            try {
                Thread.sleep(INTERVAL);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
