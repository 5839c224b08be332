/*
 * Binds contexts to SyncService and keeps one connection per context in a static map, so unbinding
 * needs only the context. The connected service is shared in a static field; each connection
 * registers its listener with it and reports state 1 at once. The field is cleared once no context
 * remains bound, so each context should unbind after it binds.
 */
package com.pelrofen.tsapp.sync;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.HashMap;

import log.Log2;
import log.Logger;

public class SyncServiceBinder
{
    /**
     * Set by whichever connection connects last; null before that and after the last unbind.
     */
    static SyncService syncService = null;
    /**
     * Keyed by context, so binding the same context twice replaces its earlier entry.
     */
    private static HashMap<Context, SyncServiceConnection> binders = new HashMap();

    public static boolean bindSyncService(Context context, SyncService.SyncListener listener)
    {
        SyncServiceConnection connection = new SyncServiceConnection(listener);
        binders.put(context, connection);
        Intent intent = new Intent(context, SyncService.class);
        // BIND_AUTO_CREATE creates the service if needed; onServiceConnected runs later on the
        // main thread, not within this call.
        return context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    public static void unbindSyncService(Context context)
    {
        // An unknown context gives null, and then nothing is unbound.
        SyncServiceConnection connection = (SyncServiceConnection)binders.remove(context);
        if (connection != null)
        {
            if (syncService != null) {
                // The listener is removed before unbinding, so it gets no more progress from the
                // service.
                syncService.removeSyncListener(connection.listener);
            }

        }
        if (connection != null)
        {
            context.unbindService(connection);
        }
        // Clearing only when the map is empty keeps the shared service for contexts still bound.
        if (binders.isEmpty()) {
            syncService = null;
        }
    }

    private static class SyncServiceConnection implements ServiceConnection {
        SyncService.SyncListener listener;
        Logger log = Log2.getLogger("ServiceBinder");

        public SyncServiceConnection(SyncService.SyncListener listener) {
            this.listener = listener;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Casts the binder to SyncService.SyncBinder to reach the service in the same process.
            SyncServiceBinder.syncService = SyncService.SyncBinder.class.cast(service)
                    .service;
            SyncServiceBinder.syncService.addSyncListener(listener);
            int state = SyncServiceBinder.syncService.getState();
            // A listener connecting while the state is 1 gets onProgress(1) at once; other states
            // are not reported here.
            if (listener != null && state == 1) {
                listener.onProgress(state);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            log.debug("onServiceDisconnected");
        }
    }
}
