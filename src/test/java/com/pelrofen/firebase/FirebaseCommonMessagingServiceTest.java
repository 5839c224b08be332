/*
 * Builds the FCM service under Robolectric, passes it a message with a data entry, and checks that
 * exactly one WorkInfo is tagged with MyWorker's class name.
 */
package com.pelrofen.firebase;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.google.firebase.messaging.RemoteMessage;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** An FCM push with a data payload hands the work on to MyWorker. */
@RunWith(RobolectricTestRunner.class)
public class FirebaseCommonMessagingServiceTest {
    @Test
    public void aDataPushEnqueuesTheWorker() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FirebaseCommonMessagingService service = Robolectric.setupService(FirebaseCommonMessagingService.class);
        // The message carries a data entry (type=card), the case that hands work to the worker.
        service.onMessageReceived(new RemoteMessage.Builder("1234@fcm.googleapis.com").addData("type", "card").build());

        // get() blocks until WorkManager answers; the query matches on the tag set to MyWorker's
        // class name.
        List<WorkInfo> work = WorkManager.getInstance(app).getWorkInfosByTag(MyWorker.class.getName()).get();
        assertEquals(1, work.size());
    }
}
