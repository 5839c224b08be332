package com.pelrofen.camcard.cardexchange.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.TextView;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.provider.ProviderSyncHelper;
import com.pelrofen.tianshu.TianShuAPI;
import com.pelrofen.tsapp.service.ChannelService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Creating my card: the card server takes the name, and my card is made and set as the account's own. */
@RunWith(RobolectricTestRunner.class)
public class FastCreateMyCardActivityTest {
    ServiceController<ChannelService> channels;
    ServerSocket server;
    final Map<String, JSONObject> requests = new ConcurrentHashMap<>();

    static byte[] frame(int identity, String json) {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        return ByteBuffer.allocate(body.length + 9).putInt(body.length + 5).putInt(identity).put((byte) 1).put(body).array();
    }

    /** The card server of the CamCardTS channel: signs the client in and takes every request. */
    void serve(Socket s) {
        try (Socket socket = s) {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            while (true) {
                int length = in.readInt();
                int identity = in.readInt();
                in.readByte();
                byte[] body = new byte[length - 5];
                in.readFully(body);
                JSONObject message = new JSONObject(new String(body, StandardCharsets.UTF_8));
                if (identity == 0) {
                    out.write(frame(0, "{\"ret\":0}"));
                } else {
                    requests.put(message.optString("api_type"), message.getJSONObject("api_content"));
                    out.write(frame(identity, "{\"api_content\":{\"ret\":0}}"));
                }
                out.flush();
            }
        } catch (Exception e) {
            // the client went away
        }
    }

    @After
    public void tearDown() throws Exception {
        if (channels != null) {
            // signed out: the message service stops the channels (and drops their policies)
            channels.withIntent(new Intent(RuntimeEnvironment.getApplication(), ChannelService.class)
                    .setAction(ChannelService.CHANNEL_CMD_STOP)
                    .putExtra(ChannelService.EXTRA_CHANNELS, new String[] {"CamCardTS", "CamCard"})).startCommand(0, 2);
        }
        server.close();
        TianShuAPI.getUserInfo().clear();
    }

    @Test
    public void theNameIsSavedAsMyNewCard() throws Exception {
        server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread(() -> {
            try {
                while (true) {
                    Socket s = server.accept();
                    new Thread(() -> serve(s)).start();
                }
            } catch (Exception e) {
                // closed
            }
        });
        accept.setDaemon(true);
        accept.start();
        // signed in, without a card yet: the session's card server (MAPI TCP) is this machine
        BcrApplication app = (BcrApplication) RuntimeEnvironment.getApplication();
        ContentResolver resolver = app.getContentResolver();
        ContentValues values = new ContentValues();
        values.put("account_state", 0);
        resolver.update(ProviderSyncHelper.AccountsColumns.CONTENT_URI, values, null, null);
        values = new ContentValues();
        values.put("account_uid", "me1");
        values.put("account_name", "ann@mail.example");
        values.put("account_state", 1);
        resolver.insert(ProviderSyncHelper.AccountsColumns.CONTENT_URI, values);
        app.loadCurrentAccount();
        TianShuAPI.getUserInfo().clear();
        TianShuAPI.getUserInfo().appendUAPI("http://127.0.0.1:1");
        TianShuAPI.getUserInfo().appendMAPITCP("127.0.0.1:" + server.getLocalPort());
        TianShuAPI.getUserInfo().setUserID("7");
        TianShuAPI.getUserInfo().setToken("T1", 3600);

        FastCreateMyCardActivity activity = Robolectric.buildActivity(FastCreateMyCardActivity.class).setup().get();
        ((TextView) activity.findViewById(R.id.et_display_name)).setText("Ann Lee");
        ((TextView) activity.findViewById(R.id.box_first_name)).setText("Ann");
        ((TextView) activity.findViewById(R.id.box_last_name)).setText("Lee");
        activity.findViewById(R.id.btn_next_step).performClick();
        // the save asks for the card channel; the message service runs it here
        for (int i = 0; i < 2500 && (Util.getMyCardId(app) <= 0 || name(resolver, Util.getMyCardId(app)) == null); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; ) {
                if (service.getComponent() != null && ChannelService.class.getName().equals(service.getComponent().getClassName())) {
                    channels = Robolectric.buildService(ChannelService.class, service).create().startCommand(0, 1);
                }
            }
        }

        long cardId = Util.getMyCardId(app);
        assertTrue(cardId > 0);
        JSONObject edit = requests.get("4201");
        // the name goes as family, given, middle, prefix, suffix
        assertEquals("Lee", edit.getJSONArray("name").getJSONObject(0).getJSONArray("VALUE").getString(0));
        assertEquals("Ann", edit.getJSONArray("name").getJSONObject(0).getJSONArray("VALUE").getString(1));
        assertEquals("Ann", name(resolver, cardId));
    }

    static String name(ContentResolver resolver, long cardId) {
        try (Cursor c = resolver.query(ContentUris.withAppendedId(ProviderSyncHelper.ContactsDataColumns.PERSON_URI, cardId),
                new String[] {"data2"}, "content_mimetype=1", null, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }
}
