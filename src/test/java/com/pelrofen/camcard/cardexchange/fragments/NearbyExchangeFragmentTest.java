package com.pelrofen.camcard.cardexchange.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.cardexchange.NearByUserEntity;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.ArrayBlockingQueue;

/**
 * Exchanging with the people around: with the location allowed (already, on a later visit), the
 * screen takes the place's fix, connects to the exchange host of the place (a local exchange server
 * here, at the stored exchange host), and when someone enters the area it joins the nearby exchange
 * with its own card and lists who is there.
 */
@RunWith(RobolectricTestRunner.class)
public class NearbyExchangeFragmentTest {
    ServiceController<ChannelService> channels;
    ServerSocket server;
    final ArrayBlockingQueue<JSONObject> joins = new ArrayBlockingQueue<>(4);

    static byte[] frame(int identity, String json) {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(body.length + 9);
        b.putInt(body.length + 5).putInt(identity).put((byte) 1).put(body);
        return b.array();
    }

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
                    // someone enters the area
                    out.write(frame(2, "{\"api_type\":3100,\"api_content\":{\"type\":0}}"));
                } else if ("3003".equals(message.optString("api_type"))) {
                    joins.add(message.getJSONObject("api_content"));
                    out.write(frame(identity, "{\"api_content\":{\"ret\":0,\"user_list\":["
                            + "{\"user_id\":\"u7\",\"name\":\"Bo Chen\",\"company\":\"Acme\",\"title\":\"CTO\",\"head\":0}]}}"));
                } else {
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
            channels.withIntent(new Intent(RuntimeEnvironment.getApplication(), ChannelService.class)
                    .setAction(ChannelService.CHANNEL_CMD_STOP)
                    .putExtra(ChannelService.EXTRA_CHANNELS, new String[] {"CamCardTS", "CamCard"})).startCommand(0, 2);
        }
        server.close();
        TianShuAPI.getUserInfo().clear();
    }

    /** Lets the app's threads work and the main looper run 20 ms. */
    static void tick() throws InterruptedException {
        Thread.sleep(20);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** Hands each channel command that the app starts to the channel service, as Android does (the app may start
     *  other channels before the exchange's). */
    void deliverChannelCommands(Application application) {
        for (Intent service; (service = shadowOf(application).getNextStartedService()) != null; ) {
            if (service.getComponent() != null && ChannelService.class.getName().equals(service.getComponent().getClassName())
                    && service.getStringArrayExtra("EXTRA_CHANNELS") != null) {
                channels = channels == null ? Robolectric.buildService(ChannelService.class, service).create().startCommand(0, 1)
                        : channels.withIntent(service).startCommand(0, 1);
            }
        }
    }

    @Test
    public void joinsTheNearbyExchangeAndListsWhoIsAround() throws Exception {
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

        BcrApplication app = (BcrApplication) RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("KEY_EXCHANGE_SOCKET_HOST", "127.0.0.1:" + server.getLocalPort()).commit();
        // signed in, with one's own card
        ContentResolver resolver = app.getContentResolver();
        ContentValues values = new ContentValues();
        values.put("account_uid", "me1");
        values.put("account_name", "ann@mail.example");
        values.put("account_state", 1);
        long accountId = ContentUris.parseId(resolver.insert(ProviderSyncHelper.AccountsColumns.CONTENT_URI, values));
        values = new ContentValues();
        values.put("sync_account_id", accountId);
        values.put("sync_state", 0);
        values.put("created_date", 1000L);
        long cardId = ContentUris.parseId(resolver.insert(ProviderSyncHelper.CardsColumns.CONTENT_URI, values));
        values = new ContentValues();
        values.put("contact_id", cardId);
        values.put("content_mimetype", 1);
        values.put("data1", "Ann Lee");
        values.put("data2", "Ann");
        values.put("data3", "Lee");
        resolver.insert(ProviderSyncHelper.ContactsDataColumns.CONTENT_URI, values);
        values = new ContentValues();
        values.put("def_mycard", cardId);
        resolver.update(ContentUris.withAppendedId(ProviderSyncHelper.AccountsColumns.CONTENT_URI, accountId), values, null, null);
        app.loadCurrentAccount();
        TianShuAPI.getUserInfo().clear();
        TianShuAPI.getUserInfo().appendUAPI("http://127.0.0.1:1");
        TianShuAPI.getUserInfo().setUserID("");
        TianShuAPI.getUserInfo().setToken("T1", 3600);

        // the search pulses forever: frames run only when the clock moves
        ShadowChoreographer.setPaused(true);
        Application application = app;
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        NearbyExchangeFragment.Activity activity = Robolectric.buildActivity(NearbyExchangeFragment.Activity.class,
                new Intent(app, NearbyExchangeFragment.Activity.class)).setup().get();
        // the location is allowed already: Android answers the screen's request at once
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        tick();

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.2);
        fix.setLongitude(121.5);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        for (int i = 0; i < 1500 && joins.isEmpty(); i++) {
            tick();
            deliverChannelCommands(application);
        }
        JSONObject join = joins.poll();
        assertEquals("me1", join.getString("user_id"));
        assertEquals("Ann Lee", join.getString("name"));
        assertEquals("31.2,121.5", join.getString("location"));

        ListAdapter users = ((HeaderViewListAdapter) ((ListView) activity.findViewById(R.id.near_user_list))
                .getAdapter()).getWrappedAdapter();
        for (int i = 0; i < 250 && users.getCount() == 0; i++) {
            tick();
        }
        assertEquals(1, users.getCount());
        assertEquals("Bo Chen", ((NearByUserEntity) users.getItem(0)).getName());
    }
}

