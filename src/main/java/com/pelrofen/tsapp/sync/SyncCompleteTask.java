/*
 * Calls TianShuHttpConnection.disconnectActive(1) when run.
 */
package com.pelrofen.tsapp.sync;

import com.pelrofen.tsapp.TianShuHttpConnection;

class SyncCompleteTask implements Runnable {

    SyncCompleteTask(SyncManager manager) {
    }

    @Override
    public void run() {
        TianShuHttpConnection.disconnectActive(1);
    }
}
