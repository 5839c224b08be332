/*
 * Android service that turns start intents into sync requests on the shared SyncManager's handler.
 * Bound clients reach it through SyncBinder to add listeners and read the busy state. Each request
 * increments pendingSyncCount, and a network-change intent retries a sync while that count is
 * above zero. Automatic requests are posted after three seconds and manual ones at once, and any
 * earlier queued request of either kind is removed first, so a burst collapses into one.
 */
package com.pelrofen.tsapp.sync;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import app.util.AppUtils;
import log.Log2;
import log.Logger;
import com.pelrofen.camcard.Util;

public class SyncService extends Service {
    Logger logger = Log2.getLogger("Sync");

    SyncManager syncManager;
    int pendingSyncCount = 0;

    SyncBinder binder = new SyncBinder();

    /**
     * Callbacks kept in SyncManager's listener list through addSyncListener and
     * removeSyncListener.
     */
    public interface SyncListener
    {
        
        void onProgress(int progress);
        
        void onFailed(SyncStatus status);
        
        void onSynced(SyncStatus status);
    }
    
    /**
     * Lets a client bound in the same process reach this service instance through the service
     * field.
     */
    public class SyncBinder extends Binder
    {
        final SyncService service = SyncService.this;
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return binder;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        logger.debug("onCreate");
        syncManager = SyncManager.getInstance(getApplicationContext());
    }
    
    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    /**
     * Starts this service with an explicit class and package, and sets the action only when it is
     * non-empty; a failure to start is logged, not thrown.
     */
    public static void startSyncService(Context context, String action)
    {
        try
        {
            Intent service = new Intent(context, SyncService.class);
            service.setPackage(context.getPackageName());
            if(!TextUtils.isEmpty(action))
            {
                service.setAction(action);
            }
            context.startService(service);
        }
        catch (Exception e)
        {
            AppUtils.logException(e, AppUtils.printStackAndBuild(e, "startSyncService e="), "Sync");
        }
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        logger.debug(intent + ":" + flags + ":" + startId);
        // The system passes a null intent when it restarts a sticky service; no sync is requested
        // then.
        if (intent == null)
        {
            return START_STICKY;
        }
        String action = intent.getAction();
        logger.debug("Action: " + action);
        if ("com.pelrofen.camcard_NET_STATE_CHANGE".equals(action))
        {
            if (pendingSyncCount > 0)
            {
                startSync(true);
            }
        }
        else if("com.pelrofen.camcard_SYNC_MANUNAL".equals(action))
        {
            startSync(true);
        }
        else if("com.pelrofen.camcard_SYNC_AUTO".equals(action))
        {
            startSync(false);
        }
        else if("com.pelrofen.camcard_SYNC_AUTO_MUST".equals(action))
        {
            // AUTO_MUST and MESSAGE both post automatic requests with checkRevision true; MESSAGE
            // also passes the folder and revision from its extras, and the revision defaults to
            // -1.
            sendSyncMessage(false, null, 0, true);
        }
        else if("com.pelrofen.camcard_SYNC_MESSAGE".equals(action))
        {
            int revision = intent.getIntExtra("extra_revision_from_message", -1);
            String folder = intent.getStringExtra("extra_folder_from_message");
            sendSyncMessage(false, folder, revision, true);
        }
        else if ("com.pelrofen.camcard_STOP".equals(action))
        {
            syncManager.startSync();
            stopSelf();
        }
        else if ("com.pelrofen.camcard_STOP_AFTER_SYNC".equals(action))
        {
            Util.info("Sync", "ACTION_STOP_AFTER_SYNC");
            stopSelf();                                              
        }else
        {
            logger.debug("Unknown Action: " + action);
        }
        return START_STICKY;
    }
    
    void requestSync(boolean manual, String folder, int revision)
    {
        sendSyncMessage(manual, folder, revision, false);
    }
    
    /**
     * Builds the handler message: a manual request for "CamCard_Image" with revision 7 becomes
     * what 102, arg1 2, arg2 7.
     */
    void sendSyncMessage(boolean manual, String folder, int revision, boolean checkRevision)
    {
        // arg1 selects the folder: 1 = groups, 2 = images, 0 = otherwise
        int key = 0;
        pendingSyncCount++;
        if ("CamCard_Group".equals(folder))
            key = 1;
        else if ("CamCard_Image".equals(folder))
            key = 2;
        
        Message message = Message.obtain(null, manual ? 102 : 100, key, 
                            revision);
        // Removes pending automatic and manual messages so that only the newest request stays
        // queued.
        syncManager.handler.removeMessages(100);
        syncManager.handler.removeMessages(102);
        // Manual syncs (102) are sent at once, automatic ones (100) after a short delay
        if (message.what == 100)
        {
            syncManager.handler.sendMessageDelayed(message, 3000L);
        }
        else
        {
            syncManager.handler.sendMessage(message);
        }
        
    }
    
    void startSync(boolean manual)
    {
        requestSync(manual, null, 0);
    }
    
    public void addSyncListener(SyncListener listener)
    {
        syncManager.listeners.add(listener);
    }
    
    public void removeSyncListener(SyncListener listener)
    {
        syncManager.listeners.remove(listener);
    }
    
    /**
     * Returns SyncManager's busy value as is.
     */
    public int getState()
    {
        return syncManager.busy;
    }
}
