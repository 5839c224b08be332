/*
 * Handles Firebase Cloud Messaging callbacks. Each incoming message is logged, and one that
 * carries a data payload enqueues a one-time MyWorker job through WorkManager. New tokens are only
 * logged.
 */
package com.pelrofen.firebase;

import android.util.Log;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Collections;

public class FirebaseCommonMessagingService extends FirebaseMessagingService {

    private static final String TAG = "CommonMessagingService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // Log data to Log Cat
        Log.d(TAG,"From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
            // Only a non-empty data map schedules work, so a notification-only message is just
            // logged.
            scheduleJob();
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }

    }

    @Override
    public void onNewToken(String s) {
        Log.d(TAG, "Refreshed token: " + s);
    }

    private void scheduleJob() {
        OneTimeWorkRequest myJob = new OneTimeWorkRequest.Builder(MyWorker.class)
                .build();
        // A null instance is turned into an IllegalStateException, which propagates out of
        // onMessageReceived.
        WorkManager workManager = WorkManagerImpl.getInstance();
        if (workManager == null) {
            throw new IllegalStateException(
                    "WorkManager is not initialized properly.  The most "
                            + "likely cause is that you disabled WorkManagerInitializer in your manifest "
                            + "but forgot to call WorkManager#initialize in your Application#onCreate or a "
                            + "ContentProvider.");
        } else {
            // The request has no constraints or input data, so WorkManager runs it once when it
            // can.
            workManager.beginWith(Collections.singletonList(myJob)).enqueue();
        }
    }
}
