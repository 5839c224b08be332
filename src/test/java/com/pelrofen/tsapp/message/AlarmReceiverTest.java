/*
 * Calls AlarmReceiver directly with the alarm action and checks that it starts MessageService with
 * the QUERY_MSG action.
 */
package com.pelrofen.tsapp.message;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {
    @Test
    public void theAlarmWakesTheMessageServiceToQueryMessages() {
        Application app = RuntimeEnvironment.getApplication();
        // Clears services started earlier, so the next one seen comes from this onReceive.
        shadowOf(app).clearStartedServices();
        new AlarmReceiver().onReceive(app, new Intent("com.pelrofen.action.alarm"));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals("com.pelrofen.tsapp.message.MessageService", started.getComponent().getClassName());
        assertEquals("com.pelrofen.camcard.QUERY_MSG", started.getAction());
    }
}
