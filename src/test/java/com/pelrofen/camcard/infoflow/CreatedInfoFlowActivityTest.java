package com.pelrofen.camcard.infoflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;

import app.cloud.BackgroundWorkService;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.provider.ProviderSyncHelper;
import com.pelrofen.issocket.ISSocketMessageCenter;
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
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The post-writing screen of a signed-in user: the picture grid with its add button; send is offered once
 * there is text, and the post sent reaches the IM server (a local one here) with the text typed.
 */
@RunWith(RobolectricTestRunner.class)
public class CreatedInfoFlowActivityTest {
    ServiceController<ChannelService> channels;
    ServerSocket server;
    final BcrApplication app = (BcrApplication) RuntimeEnvironment.getApplication();
    final ContentValues before = new ContentValues();
    final ArrayBlockingQueue<JSONObject> posts = new ArrayBlockingQueue<>(4);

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
                JSONObject message = new JSONObject(new String(body, StandardCharsets.UTF_8));
                if ("5200".equals(message.optString("api_type"))) {
                    posts.add(message.getJSONObject("api_content"));
                }
                out.write(frame(identity, identity == 0 ? "{\"ret\":0}" : "{\"api_content\":{\"ret\":0}}"));
                out.flush();
            }
        } catch (Exception e) {
            // the client went away
        }
    }

    @After
    public void signOut() throws Exception {
        if (server != null) {
            if (channels != null) {
                channels.withIntent(new Intent(app, ChannelService.class).setAction(ChannelService.CHANNEL_CMD_STOP)
                        .putExtra(ChannelService.EXTRA_CHANNELS, new String[] {"IM"})).startCommand(0, 2);
            }
            server.close();
            // signed out: the background jobs stop for the next tests
            BackgroundWorkService.getInstance().onLogout();
            app.getContentResolver().delete(ProviderSyncHelper.AccountsColumns.CONTENT_URI, "account_uid='u100'", null);
            app.getContentResolver().update(ProviderSyncHelper.AccountsColumns.CONTENT_URI, before, null, null);
            app.loadCurrentAccount();
        }
        TianShuAPI.getUserInfo().clear();
    }

    @Test
    public void theTypedPostReachesTheServer() throws Exception {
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
        // the session of a signed-in user, with the IM server at this machine
        TianShuAPI.getUserInfo().clear();
        TianShuAPI.getUserInfo().appendUAPI("http://127.0.0.1:1");
        TianShuAPI.getUserInfo().appendCCIMAPI("http://127.0.0.1:1");
        TianShuAPI.getUserInfo().appendIMAPI("127.0.0.1:" + server.getLocalPort());
        TianShuAPI.getUserInfo().setUserID("u100");
        TianShuAPI.getUserInfo().setToken("T1", 3600);
        // the app hears of the network and the login
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        app.onLoginResult(TianShuAPI.getUserInfo(), true);
        channels = Robolectric.buildService(ChannelService.class, new Intent(app, ChannelService.class)
                .setAction(ChannelService.CHANNEL_CMD_START).putExtra(ChannelService.EXTRA_CHANNELS, new String[] {"IM"})).create().startCommand(0, 1);
        for (int i = 0; i < 500 && !ISSocketMessageCenter.messageCenter().isChannelConnected("IM"); i++) {
            Thread.sleep(20);
        }
        // the connected IM channel's event reaches the app
        shadowOf(Looper.getMainLooper()).idle();

        // the type chosen on the message centre opens the post screen
        Intent intent = new Intent(app, CreatedInfoFlowActivity.class).putExtra("CreatedInfoFlowActivity.EXTRA_KEY_INFO_FLOW_TYPE", 1);
        Activity activity = Robolectric.buildActivity(CreatedInfoFlowActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.et_edit_info_flow)).setText("Hiring two Android developers in Shanghai");
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(activity).getOptionsMenu().findItem(R.id.menu_send_info_flow).getActionView()
                .findViewById(R.id.tv_send_infoflow).performClick();
        for (int i = 0; i < 250 && !activity.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

        JSONObject post = posts.poll(20, TimeUnit.SECONDS);
        assertEquals("Hiring two Android developers in Shanghai", post.getJSONObject("content").getString("text"));
        assertEquals(1, post.getInt("type"));
    }

    @Test
    public void sendIsOfferedOnceThereIsText() {
        TianShuAPI.getUserInfo().setUserID("7");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreatedInfoFlowActivity.class)
                .putExtra("CreatedInfoFlowActivity.EXTRA_KEY_INFO_FLOW_TYPE", 1);
        CreatedInfoFlowActivity activity = Robolectric.buildActivity(CreatedInfoFlowActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.findViewById(R.id.photo_grid_infoflow).findViewById(R.id.iv_gridlayout_pluse));
        assertFalse(activity.sendMenuItem.isEnabled());

        ((EditText) activity.findViewById(R.id.et_edit_info_flow)).setText("Looking for a supplier");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.sendMenuItem.isEnabled());
        assertNotNull(activity.sendMenuItem.getActionView().findViewById(R.id.tv_send_infoflow));
    }
}
