/*
 * Sends a start intent with the STOP_AFTER_SYNC action string to the application's SyncService.
 * Any exception from startService is caught and printed, so a refused start never reaches the
 * caller.
 */
package com.pelrofen.camcard;

import android.content.Intent;

import com.pelrofen.tsapp.sync.SyncService;

class StopSyncServiceTask implements Runnable
{
    final BcrApplication application;

    @Override
    public void run()
    {
        try
        {
            Intent localIntent = new Intent(application.getApplicationContext(), SyncService.class);
            localIntent.setAction("com.pelrofen.camcard_STOP_AFTER_SYNC");
            application.startService(localIntent);
            return;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    StopSyncServiceTask(BcrApplication bcrapplication)
    {
        application = bcrapplication;
    }
}
