/*
 * Builds DPS channel messages as JSON, wraps each one's content as a string under a msgid, and
 * hands them to TempPolicy.handleMessages, as for a user who has not logged in. Each test then
 * follows one effect. These are a posted notification and where its tap leads, rows in the message
 * or notify provider, or a download from a local sync server. Each test runs on Robolectric's
 * application and deletes the rows it produced in a finally block, so later tests do not see them.
 */
package com.pelrofen.tmpmsg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.pelrofen.BCRLite.R;

import com.pelrofen.camcard.BcrCaptureActivity;
import com.pelrofen.camcard.main.activitys.MainActivity;
import com.pelrofen.camcard.main.activitys.MainActivityTest;
import com.pelrofen.camcard.main.message.MessageContract;
import com.pelrofen.camcard.provider.CardContract;
import com.pelrofen.tianshu.TianShuAPI;
import com.pelrofen.camcard.message.activity.AssistantMessageDeatailActivityV2;
import com.pelrofen.camcard.message.entity.DpsChannelMessageEntity;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** Messages of the anonymous DPS channel, as a user who has not logged in receives them. */
@RunWith(RobolectricTestRunner.class)
public class TempPolicyTest {

    /**
     * A notified operation message (type 34, apn_page 2) opens the system notices and its own page on a tap; the
     * page's button of a capture message (msg_type 5) asks for the camera and, once allowed, the main screen opens
     * the capture, also when the camera was allowed before.
     */
    @Test
    public void aNotifiedOperationMessageOpensItsPage() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // msg_type 5 is the capture message and apn_page 2 the notification page, as described
        // above; is_middle_page with middle_page_info gives the detail page its body and button
        // label.
        JSONObject content = new JSONObject().put("Type", 34).put("msg_id", "op-1").put("msg_type", 5).put("is_apn", "1").put("apn_page", "2")
                .put("apn_title", "New templates").put("summary", "Ten new card styles").put("is_middle_page", 1)
                .put("middle_page_info", new JSONObject().put("content", "<p>Ten new card styles</p>").put("btn_name", "See them"));
        // The entity takes the content as a JSON string inside an outer object, not as a nested
        // object.
        DpsChannelMessageEntity entity = new DpsChannelMessageEntity(new JSONObject().put("msgid", "d-1").put("content", content.toString()));
        try {
            new TempPolicy(app).handleMessages(new DpsChannelMessageEntity[]{entity});

            // Takes the first posted notification, so this expects the handler to have posted one.
            Notification told = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
            assertEquals("New templates", shadowOf(told).getContentTitle().toString());
            Intent tap = shadowOf(told.contentIntent).getSavedIntent();
            // A null resolve would mean no manifest activity matches the tap's intent.
            ResolveInfo opens = app.getPackageManager().resolveActivity(tap, 0);
            assertNotNull("nothing takes the notification's tap", opens);
            // The resolved activity is built from a copy of the tap intent with an explicit class
            // name, so Robolectric starts exactly that activity.
            Activity notices = Robolectric.buildActivity(Class.forName(opens.activityInfo.name).asSubclass(Activity.class),
                    new Intent(tap).setClassName(app, opens.activityInfo.name)).setup().get();
            // Runs the main looper's queued work, so the notices activity has started the detail
            // page before it is read.
            ShadowLooper.idleMainLooper();
            Intent page = shadowOf(notices).getNextStartedActivity();
            assertEquals(AssistantMessageDeatailActivityV2.class.getName(), page.getComponent().getClassName());

            AssistantMessageDeatailActivityV2 detail = Robolectric.buildActivity(AssistantMessageDeatailActivityV2.class, page).setup().get();
            // The button requests the camera. The grant is set on the application first, and the
            // result is then delivered with the request code that the shadow recorded.
            detail.findViewById(R.id.btn_assistant_jump).performClick();
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
            detail.onRequestPermissionsResult(shadowOf(detail).getLastRequestedPermission().requestCode,
                    new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
            // A fresh MainActivityTest's syncServiceRuns is called before MainActivity is built,
            // here and in the card holder test.
            new MainActivityTest().syncServiceRuns();
            MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
            java.util.List<String> opened = new java.util.ArrayList<>();
            // Drains every activity the main screen started, because the capture need not be the
            // first one.
            for (Intent next; (next = shadowOf(main).getNextStartedActivity()) != null; ) {
                opened.add(String.valueOf(next.getComponent()));
            }
            assertTrue(opened.toString(), opened.contains(String.valueOf(new android.content.ComponentName(app, BcrCaptureActivity.class))));

            // with the camera allowed before, the tap asks (the system answers at once) and opens the capture too
            AssistantMessageDeatailActivityV2 again = Robolectric.buildActivity(AssistantMessageDeatailActivityV2.class, page).setup().get();
            again.findViewById(R.id.btn_assistant_jump).performClick();
            again.onRequestPermissionsResult(shadowOf(again).getLastRequestedPermission().requestCode,
                    new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
            // The second tap goes straight to the capture action instead of going through the main
            // screen.
            assertEquals("com.pelrofen.camcard.ACTION_CAPTURE", shadowOf(again).getNextStartedActivity().getAction());
        } finally {
            // Removes the stored message by the content's msg_id, which is saved as robot_msg_id.
            app.getContentResolver().delete(MessageContract.CONTENT_URI, "robot_msg_id=?", new String[]{"op-1"});
        }
    }

    /**
     * A card of the user that its owner claimed by registering (type 27) is downloaded from the sync server
     * and offered in the assistant under the owner's name.
     */
    @Test
    public void aClaimedCardIsDownloadedAndOffered() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // A second local server stands in for the sync API on a free loopback port.
        HttpServer server = HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        byte[] vcf = "BEGIN:VCARD\r\nVERSION:3.0\r\nFN:Ada Lovelace\r\nN:Lovelace;Ada;;;\r\nORG:Analytical Engines\r\nTITLE:Analyst\r\nEND:VCARD\r\n".getBytes("UTF-8");
        java.util.List<String> asked = new java.util.concurrent.CopyOnWriteArrayList<>();
        server.createContext("/download_person_data", exchange -> {
            // Records the download's query to check the parameters that were sent.
            asked.add(exchange.getRequestURI().getQuery());
            exchange.sendResponseHeaders(200, vcf.length);
            exchange.getResponseBody().write(vcf);
            exchange.close();
        });
        server.start();
        // The sync API is added to user info without clearing it first; the finally block clears
        // it afterwards.
        TianShuAPI.getUserInfo().appendSAPI("http://127.0.0.1:" + server.getAddress().getPort());
        // These source fields should come out in the download query as person_id, file_name, type
        // and folder_name.
        JSONObject content = new JSONObject().put("Type", 27).put("msg_id", "claim-1").put("source_type", "register")
                .put("source_person_id", "5001").put("source_file_name", "c1.vcf").put("source_folder_name", "CamCard_Profile");
        try {
            new TempPolicy(app).handleMessages(new DpsChannelMessageEntity[]{
                    new DpsChannelMessageEntity(new JSONObject().put("msgid", "d-2").put("content", content.toString()))});
            String offered = null;
            // The download runs off the test thread, so the offer is polled every 20 ms for up to
            // 250 rounds, about five seconds.
            for (int i = 0; i < 250 && offered == null; i++) {
                Thread.sleep(20);
                try (Cursor c = app.getContentResolver().query(CardContract.Notify.CONTENT_URI, null, "type=1051 AND data5=6", null, null)) {
                    // A null or empty cursor leaves offered null and keeps the loop going.
                    offered = c != null && c.moveToFirst() ? c.getString(c.getColumnIndex("content")) : null;
                }
            }
            // Exactly one download, with the parameters in this order.
            assertTrue(asked.toString(), asked.size() == 1 && asked.get(0).startsWith("person_id=5001&file_name=c1.vcf&type=register&folder_name=CamCard_Profile"));
            assertNotNull("the claimed card is not offered", offered);
            assertTrue(offered, offered.contains("Ada Lovelace"));
        } finally {
            server.stop(0);
            TianShuAPI.getUserInfo().clear();
            // Stops the server, clears user info and deletes the offered row, so later tests start
            // clean.
            app.getContentResolver().delete(CardContract.Notify.CONTENT_URI, "type=1051 AND data5=6", null);
        }
    }

    /**
     * A notified assistant message (type 51) tapped while the main screen shows another tab: the card holder
     * comes up with the message on top.
     */
    @Test
    public void aNotifiedAssistantMessageOpensTheCardHolder() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // expire is in seconds, set one day ahead, so the message is still valid when it is
        // handled.
        JSONObject msg = new JSONObject().put("uuid", "as-1").put("sys_notify", "Card tips").put("expire", System.currentTimeMillis() / 1000 + 86400)
                .put("content", new JSONObject().put("type", 7).put("title", "Your company pages").put("skip_type", 0).put("skip_url", "16"));
        JSONObject content = new JSONObject().put("Type", 51).put("msg", msg);
        try {
            new TempPolicy(app).handleMessages(new DpsChannelMessageEntity[]{
                    new DpsChannelMessageEntity(new JSONObject().put("msgid", "d-3").put("content", content.toString()))});
            Notification told = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
            Intent tap = shadowOf(told.contentIntent).getSavedIntent();
            ResolveInfo opens = app.getPackageManager().resolveActivity(tap, 0);
            assertNotNull("nothing takes the notification's tap", opens);
            // This tap goes to the main screen rather than to a separate notices activity.
            assertEquals(MainActivity.class.getName(), opens.activityInfo.name);
            new MainActivityTest().syncServiceRuns();
            ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
            // Opens the notification center panel first, so the main screen is showing another tab
            // when the tap arrives.
            main.get().findViewById(R.id.tv_msg_notification_center_panel).performClick();
            ShadowLooper.idleMainLooper();
            // newIntent delivers the tap to the already-running activity, as a tap would with the
            // main screen open.
            main.newIntent(new Intent(tap).setClassName(app, opens.activityInfo.name));
            ShadowLooper.idleMainLooper();
            RecyclerView list = main.get().findViewById(R.id.recycler_view);
            // The list fills in the background, so it is polled and the looper idled every 20 ms
            // for up to 500 rounds, about ten seconds.
            for (int i = 0; i < 500 && list.getAdapter().getItemCount() == 0; i++) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper();
            }
            // The card holder fragment must be visible and hold exactly the one message.
            assertEquals(View.VISIBLE, main.get().findViewById(R.id.fragment_cardholder).getVisibility());
            assertEquals(1, list.getAdapter().getItemCount());
        } finally {
            app.getContentResolver().delete(CardContract.Notify.CONTENT_URI, "type=1051", null);
        }
    }

    /** A news list (type 36) that comes without a msg_id is stored as one list: its items share the list key (data9). */
    @Test
    public void aNewsListWithoutAnIdIsStoredAsOneList() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The list's own msg_id is left blank, while each item carries its own id.
        JSONObject content = new JSONObject().put("Type", 36).put("msg_id", "").put("msg_list", new org.json.JSONArray()
                .put(new JSONObject().put("msg_id", "news-1").put("title", "Fairs this week"))
                .put(new JSONObject().put("msg_id", "news-2").put("title", "New card styles")));
        String[] items = {"news-1", "news-2"};
        try {
            new TempPolicy(app).handleMessages(new DpsChannelMessageEntity[]{
                    new DpsChannelMessageEntity(new JSONObject().put("msgid", "d-4").put("content", content.toString()))});
            // The two placeholders are bound to the two item ids, so only this test's rows are
            // counted.
            try (Cursor c = app.getContentResolver().query(MessageContract.CONTENT_URI, new String[]{"data9"}, "robot_msg_id IN (?,?)", items, null)) {
                assertEquals(2, c.getCount());
                c.moveToFirst();
                // The first row's list key must equal the second's, meaning both items were stored
                // under one list.
                String list = c.getString(0);
                c.moveToNext();
                assertEquals(list, c.getString(0));
            }
        } finally {
            app.getContentResolver().delete(MessageContract.CONTENT_URI, "robot_msg_id IN (?,?)", items);
        }
    }

    /** An assistant message (type 51) that the channel hands over again, with the same uuid, is kept once. */
    @Test
    public void anAssistantMessageHandedOverAgainIsKeptOnce() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        JSONObject msg = new JSONObject().put("uuid", "as-2").put("expire", System.currentTimeMillis() / 1000 + 86400)
                .put("content", new JSONObject().put("type", 7).put("title", "Your company pages").put("skip_type", 0).put("skip_url", "16"));
        JSONObject content = new JSONObject().put("Type", 51).put("msg", msg);
        try {
            // The same msgid and uuid are handled twice, each time through a fresh TempPolicy.
            for (int i = 0; i < 2; i++) {
                new TempPolicy(app).handleMessages(new DpsChannelMessageEntity[]{
                        new DpsChannelMessageEntity(new JSONObject().put("msgid", "d-4").put("content", content.toString()))});
            }
            // Only one notify row may result from both passes.
            try (Cursor c = app.getContentResolver().query(CardContract.Notify.CONTENT_URI, new String[]{"_id"}, "type=1051", null, null)) {
                assertEquals(1, c.getCount());
            }
        } finally {
            app.getContentResolver().delete(CardContract.Notify.CONTENT_URI, "type=1051", null);
        }
    }
}
