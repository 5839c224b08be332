/*
 * Reacts to connectivity broadcasts by telling BackgroundWorkService the network state and, when a
 * network is available, restarting background work. An application thread and the message channel
 * service start even in the background. Waking the card download thread, reporting logs, the
 * message service, starting SyncService and restarting pending uploads happen only while the app
 * is in the foreground. Service starts sit in try blocks, so a failure is printed and the later
 * steps still run.
 */
package com.pelrofen.tsapp.sync;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.cloud.BackgroundWorkService;
import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.ReportLogActivity;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.api.UploadBackEnd;
import com.pelrofen.camcard.cardupdate.CardUpdateHelper;
import com.pelrofen.camcard.cardupdate.NewCardDownloadThread;
import com.pelrofen.camcard.chat.ChatMediaUtils;
import com.pelrofen.tsapp.service.ChannelService;
import log.Log2;
import log.Logger;

public class ConnectiveReceiver extends BroadcastReceiver {
    Logger logger = Log2.getLogger("ConnectiveReceiver");

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        this.logger.debug("onReceive" + action);
        boolean hasNetwork = ChatMediaUtils.isNetworkAvailable(context);
        this.logger.debug("onReceive hasNetwork=" + hasNetwork);
        // Called before the early return, so loss of network is reported too.
        BackgroundWorkService.getInstance().onNetworkChange(hasNetwork);
        if (!hasNetwork) {
            return;
        }

        BcrApplication application = (BcrApplication) context.getApplicationContext();
        (new Thread(new ApplicationTask(this, application))).start();
        try {
            Bundle bundle = new Bundle();
            String[] channels = new String[]{"DPSMessage"};
            bundle.putStringArray("EXTRA_CHANNELS", channels);
            // Starts the channel service for the single "DPSMessage" channel passed in
            // EXTRA_CHANNELS.
            ChannelService.startChannelService(context, "com.pelrofen.camcard.ACTION_START_CHANNEL", bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // This foreground check gates every step below.
        boolean isRunInBackground = ((BcrApplication) context.getApplicationContext())
                .isAppInForeground() == false;
        Util.info("ConnectiveReceiver", "isRunInBackground=" + isRunInBackground);
        if (isRunInBackground) {
            return;
        }
        NewCardDownloadThread downloadThread = ((BcrApplication) context.getApplicationContext())
                .mUpdateChecker;
        if (downloadThread != null) {
            downloadThread.wakeUp();
        }

        ReportLogActivity.reportLog(context);
        Util.invokeMessageService(context);
        try {
            Intent syncService = new Intent(context, SyncService.class);
            syncService.setAction("com.pelrofen.camcard_NET_STATE_CHANGE");
            // Copies the broadcast's extras onto the service intent so SyncService receives the
            // same network-change data.
            syncService.putExtras(intent);
            context.startService(syncService);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Uploads restart only when allowed and something is pending; otherwise nothing happens.
        if (CardUpdateHelper.isUploadAllowed(context)) {
            UploadBackEnd uploadBackEnd = UploadBackEnd.getInstance(context.getApplicationContext());
            if (uploadBackEnd.hasPending()) {
                this.logger.debug("ttttttConnectiveReceiver   UploadBackEnd  wakeUpUploadOn");
                UploadBackEnd.getInstance(context.getApplicationContext()).restart();
            }
        }

    }
}
