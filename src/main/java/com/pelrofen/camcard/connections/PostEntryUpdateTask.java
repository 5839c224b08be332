/*
 * Carries one sync result from LoadConnectionInfoTask onto the fragment's handler thread. There it
 * is applied through updateConnectionInfo, and a null result is passed on unchanged.
 */
package com.pelrofen.camcard.connections;

import com.pelrofen.tianshu.connection.ConnectionEntryInfo;

class PostEntryUpdateTask implements Runnable {

    final LoadConnectionInfoTask owner;
    final ConnectionEntryInfo entryInfo;

    PostEntryUpdateTask(LoadConnectionInfoTask owner, ConnectionEntryInfo entryInfo) {
        this.owner = owner;
        this.entryInfo = entryInfo;
    }

    @Override
    public void run() {
        owner.fragment.updateConnectionInfo(this.entryInfo);
    }
}
