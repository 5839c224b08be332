package com.pelrofen.camcard.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.infoflow.cache.InfoFlowCacheManager;
import com.pelrofen.camcard.provider.CardContract;
import com.pelrofen.camcard.provider.ProviderSyncHelper;
import com.pelrofen.issocket.ISSocketMessageCenter;
import com.pelrofen.tianshu.TianShuAPI;
import com.pelrofen.tianshu.infoflow.NotToSeeInfoUserList;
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

/**
 * The info flow's not-to-see list: the cached list shows first, then the list of the IM server (a
 * local one here) replaces it, in the cache too, and each row shows the user's stored name.
 */
@RunWith(RobolectricTestRunner.class)
public class BlackTAInfoFlowActivityTest {
    ServiceController<ChannelService> channels;
    ServerSocket server;
    final BcrApplication app = (BcrApplication) RuntimeEnvironment.getApplication();
    final ContentValues before = new ContentValues();

    static byte[] frame(int identity, String json) {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        return ByteBuffer.allocate(body.length + 9).putInt(body.length + 5).putInt(identity).put((byte) 1).put(body).array();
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
                String api = new JSONObject(new String(body, StandardCharsets.UTF_8)).optString("api_type");
                out.write(frame(identity, identity == 0 ? "{\"ret\":0}" : "5215".equals(api)
                        ? "{\"api_content\":{\"ret\":0,\"data\":[\"u2\",\"u3\"]}}" : "{\"api_content\":{\"ret\":0}}"));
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
                    .putExtra(ChannelService.EXTRA_CHANNELS, new String[] {"IM"})).startCommand(0, 2);
        }
        server.close();
        TianShuAPI.getUserInfo().clear();
        // the signed-in account is kept in a static of the application: give the next tests theirs
        app.getContentResolver().delete(ProviderSyncHelper.AccountsColumns.CONTENT_URI, "account_uid='u100'", null);
        app.getContentResolver().update(ProviderSyncHelper.AccountsColumns.CONTENT_URI, before, null, null);
        app.loadCurrentAccount();
    }

    @Test
    public void theServersListReplacesTheCachedOne() throws Exception {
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
        before.put("account_state", app.getCurrentAccount().getState());
        ContentValues account = new ContentValues();
        account.put("account_state", 0);
        app.getContentResolver().update(ProviderSyncHelper.AccountsColumns.CONTENT_URI, account, null, null);
        account.put("account_uid", "u100");
        account.put("account_name", "ann@example.com");
        account.put("account_state", 1);
        app.getContentResolver().insert(ProviderSyncHelper.AccountsColumns.CONTENT_URI, account);
        app.loadCurrentAccount();
        InfoFlowCacheManager.getInstance().saveNoSeeUsers(new NotToSeeInfoUserList(new JSONObject("{\"ret\":0,\"data\":[\"u1\"]}")));
        for (String[] user : new String[][] {{"u2", "Bo Chen"}, {"u3", "Cy Wu"}}) {
            ContentValues v = new ContentValues();
            v.put("s_id", user[0]);
            v.put("name", user[1]);
            v.put("type", 1);
            app.getContentResolver().insert(CardContract.ShortCard.CONTENT_URI, v);
        }
        // the session of a signed-in user, with the IM server at this machine
        TianShuAPI.getUserInfo().clear();
        TianShuAPI.getUserInfo().appendUAPI("http://127.0.0.1:1");
        TianShuAPI.getUserInfo().appendCCIMAPI("http://127.0.0.1:1");
        TianShuAPI.getUserInfo().appendIMAPI("127.0.0.1:" + server.getLocalPort());
        TianShuAPI.getUserInfo().setUserID("");
        TianShuAPI.getUserInfo().setToken("T1", 3600);
        channels = Robolectric.buildService(ChannelService.class, new Intent(app, ChannelService.class)
                .setAction(ChannelService.CHANNEL_CMD_START).putExtra(ChannelService.EXTRA_CHANNELS, new String[] {"IM"})).create().startCommand(0, 1);
        // the IM channel is up before the screen asks
        for (int i = 0; i < 2500 && !ISSocketMessageCenter.messageCenter().isChannelConnected("IM"); i++) {
            Thread.sleep(20);
        }

        BlackTAInfoFlowActivity activity = Robolectric.buildActivity(BlackTAInfoFlowActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.list_blacklist);
        for (int i = 0; i < 2500 && !"u2".equals(list.getAdapter().getCount() > 0 ? list.getAdapter().getItem(0) : null); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("u3", list.getAdapter().getItem(1));
        assertEquals(2, InfoFlowCacheManager.getInstance().loadNoSeeUsers().data.length);
        list.layout(0, 0, 480, 800);
        TextView name = list.getAdapter().getView(0, null, list).findViewById(R.id.tv_black_list_item);
        for (int i = 0; i < 1250 && name.getText().length() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Bo Chen", name.getText().toString());
    }
}
