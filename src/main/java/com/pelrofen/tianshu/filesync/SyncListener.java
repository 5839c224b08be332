/*
 * Optional adapter hooks; onSyncEnd is called in a finally block after onSyncStart.
 */
package com.pelrofen.tianshu.filesync;

public interface SyncListener {

    void onSyncStart();
    void onSyncEnd();
}
