package com.pelrofen.tmpmsg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.pelrofen.camcard.main.message.MessageContract;
import com.pelrofen.camcard.message.activity.AssistantMessageDeatailActivityV2;
import com.pelrofen.camcard.message.entity.DpsChannelMessageEntity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Messages of the anonymous DPS channel, as a user who has not logged in receives them. */
@RunWith(RobolectricTestRunner.class)
public class TempPolicyTest {

    /** A notified operation message (type 34, apn_page 2) opens the system notices and its own page on a tap. */
    @Test
    public void aNotifiedOperationMessageOpensItsPage() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        JSONObject content = new JSONObject().put("Type", 34).put("msg_id", "op-1").put("is_apn", "1").put("apn_page", "2")
                .put("apn_title", "New templates").put("summary", "Ten new card styles").put("is_middle_page", 1)
                .put("middle_page_info", new JSONObject().put("content", "<p>Ten new card styles</p>").put("btn_name", "See them"));
        DpsChannelMessageEntity entity = new DpsChannelMessageEntity(new JSONObject().put("msgid", "d-1").put("content", content.toString()));
        try {
            new TempPolicy(app).handleMessages(new DpsChannelMessageEntity[]{entity});

            Notification told = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
            assertEquals("New templates", shadowOf(told).getContentTitle().toString());
            Intent tap = shadowOf(told.contentIntent).getSavedIntent();
            ResolveInfo opens = app.getPackageManager().resolveActivity(tap, 0);
            assertNotNull("nothing takes the notification's tap", opens);
            Activity notices = Robolectric.buildActivity(Class.forName(opens.activityInfo.name).asSubclass(Activity.class),
                    new Intent(tap).setClassName(app, opens.activityInfo.name)).setup().get();
            ShadowLooper.idleMainLooper();
            Intent page = shadowOf(notices).getNextStartedActivity();
            assertEquals(AssistantMessageDeatailActivityV2.class.getName(), page.getComponent().getClassName());
        } finally {
            app.getContentResolver().delete(MessageContract.CONTENT_URI, "robot_msg_id=?", new String[]{"op-1"});
        }
    }
}
