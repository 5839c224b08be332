/*
 * Checks that a connectivity-change broadcast, sent while an activity is open, makes the app start
 * both the channel service and the sync service with the expected actions and extras. Services
 * started while the activity is set up are drained first, so only those started by the broadcast
 * are collected and matched by class name.
 */
package com.pelrofen.tsapp.sync;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The network comes back while the app is open: the message channel and the cloud sync start again. */
@RunWith(RobolectricTestRunner.class)
public class ConnectiveReceiverTest {
    @Test
    public void aReconnectStartsTheChannelAndTheSync() {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(Activity.class).setup();
        // Empties the started-service queue of whatever the activity's setup launched, so the
        // reads below see only services the broadcast starts.
        while (shadowOf(app).getNextStartedService() != null) { }

        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The receiver runs on the main looper, so idling it delivers the broadcast before the
        // queue is read.
        shadowOf(getMainLooper()).idle();

        Map<String, Intent> started = new HashMap<>();
        for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; ) {
            // Intents are keyed by class name, so a service started twice keeps only its last
            // intent.
            started.put(service.getComponent().getClassName(), service);
        }
        Intent channel = started.get("com.pelrofen.tsapp.service.ChannelService");
        assertEquals("com.pelrofen.camcard.ACTION_START_CHANNEL", channel.getAction());
        assertArrayEquals(new String[]{"DPSMessage"}, channel.getStringArrayExtra("EXTRA_CHANNELS"));
        assertEquals("com.pelrofen.camcard_NET_STATE_CHANGE", started.get("com.pelrofen.tsapp.sync.SyncService").getAction());
    }
}
