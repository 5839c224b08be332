/*
 * Runs message syncing in the background while the network and settings allow it. onCreate
 * requires a connected network, and Wi-Fi unless KEY_SYNC_ON_WIFI is false. It also requires
 * KEY_SYNC to be true and a non-negative Account_ID, and stops the service if any check fails.
 * Otherwise it loads the account's stored message number and starts a thread running
 * MessageSyncRunnable. onDestroy interrupts that thread, writes the message number back to the
 * account row and releases SyncManager. Started intents with the SEND_MSG action each launch a
 * separate SendMessageRunnable thread.
 */
package com.pelrofen.tsapp.message;

import android.app.Service;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.IBinder;
import android.preference.PreferenceManager;

import log.Logger;
import com.pelrofen.log.LoggerFactory;
import com.pelrofen.camcard.provider.CardContract;
import com.pelrofen.tsapp.sync.SyncManager;

public class MessageService extends Service {
    
    Logger logger = LoggerFactory.getLogger("MessageService");
    
    Thread syncThread;
    /**
     * -1 means no number has been loaded yet; saveMessageNumber writes nothing while it is
     * negative.
     */
    int messageNumber = -1; 
    /**
     * Set just before the sync thread starts and cleared first thing in onDestroy.
     */
    boolean running = false;
    
    @Override
    public IBinder onBind(Intent intent) {
            // Returning null means clients cannot bind; the service is only driven by started
            // intents.
            return null;
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
        
        // detect if wifi is necessary
        ConnectivityManager conMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = conMan.getActiveNetworkInfo();
        boolean enabled = false;
        if (info != null && info.isConnected()) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            // The default is true, so when the setting is absent only a Wi-Fi connection enables
            // syncing.
            boolean onWifiOnly = prefs.getBoolean("KEY_SYNC_ON_WIFI", true);
            if (onWifiOnly) {
                if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                    enabled = true;
                }
            } else {
                enabled = true;
            }
        }
        
        if (!enabled) {
            stopSelf();
            return;
        }
        
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Sync is off unless the user has turned it on.
        boolean syncState = prefs.getBoolean("KEY_SYNC", false);
        if (!syncState) {
            stopSelf();
            return;
        }
        
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        syncState =  prefs.getBoolean("KEY_SYNC", false);
        // A missing account gives -1 and stops the service.
        long userId = prefs.getLong("Account_ID", -1L);
        if (userId >= 0 && syncState) {
            Uri accUri = ContentUris.withAppendedId(CardContract.Accounts.CONTENT_URI, userId);
            if (userId >= 0) {
                Cursor c = getContentResolver().query(
                        accUri, new String[] { "msg_num" }, null, null, null);
                // If the account row is missing, messageNumber stays -1.
                if (c.moveToNext()) {
                    messageNumber = c.getInt(0);
                }
                c.close();
            }
            logger.info("load old message number: " + messageNumber);
        } else {
            stopSelf();
            return;
        }
        
        logger.info("onCreate MessageService");
        running = true;
        // syncRunnable is a field initializer, so it already exists here; the time in milliseconds
        // makes each thread name distinct.
        syncThread = new Thread(syncRunnable, "MessageService" + System.currentTimeMillis());
        syncThread.start();
    }
    
    @Override
    public void onDestroy() {
        logger.info("onDestroy MessageService");
        running = false;
        // syncThread is set only when onCreate passed every check, so a service that stopped early
        // saves nothing.
        if (syncThread != null) {
            syncThread.interrupt();
            syncThread = null;
            saveMessageNumber();
        }
        
        SyncManager.release();
        
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        logger.info("onStartCommand");
        String action = null;
        if (intent != null) {
            action = intent.getAction();
        }
        logger.info("\t" + action);
        
        // Of the four actions checked, only SEND_MSG starts work.
        if ("com.pelrofen.camcard.STOP".equals(action)) {
        } else if ("com.pelrofen.camcard.SEND_MSG".equals(action)) {
            intent.getStringExtra("email");
            intent.getStringExtra("contact_name");

            new Thread(new SendMessageRunnable(this), "SendMessage").start();
        } else if ("com.pelrofen.camcard.NET_STATE_CHANGE".equals(action)) {
        } else if ("com.pelrofen.camcard.QUERY_MSG".equals(action)) {
        }
        
        return super.onStartCommand(intent, flags, startId);
    }
    

        
    /**
     * Writes messageNumber into the msg_num column of the current account's row, and logs the
     * value even when the write is skipped.
     */
    final void saveMessageNumber() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        long userId = prefs.getLong("Account_ID", -1L);
        if (userId >= 0 && messageNumber >= 0) {
            Uri accountUri = ContentUris.withAppendedId(CardContract.Accounts.CONTENT_URI, userId);
            ContentValues values = new ContentValues();
            values.put("msg_num", Integer.valueOf(messageNumber));
            getContentResolver().update(accountUri, values, null, null);
        }
        logger.info("save new message number: " + messageNumber);
    }
    
    /**
     * Built with this service and run by the thread that onCreate starts.
     */
    Runnable syncRunnable = new MessageSyncRunnable(this);
}
