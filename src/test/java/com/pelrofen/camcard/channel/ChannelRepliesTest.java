package com.pelrofen.camcard.channel;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;

import com.pelrofen.camcard.chat.service.BlockedIMApi;
import com.pelrofen.issocket.ISSocketAndroid;
import com.pelrofen.issocket.ISSocketMessageCenter;
import com.pelrofen.jcard.SharedCardUrl;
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
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * A signed-in user's IM channel and card service channel, connected side by side as the channel
 * service starts them: each channel's replies reach that channel's own callers.
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelRepliesTest {
    ServiceController<ChannelService> channels;
    ServerSocket imServer;
    ServerSocket cardServer;
    final BlockingQueue<String> imAsked = new LinkedBlockingQueue<>();
    final CountDownLatch imSyncAsked = new CountDownLatch(1);
    final CountDownLatch shareLinkAsked = new CountDownLatch(1);
    final CountDownLatch imAnswered = new CountDownLatch(1);
    final CountDownLatch finished = new CountDownLatch(1);

    static byte[] frame(int identity, String json) {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        return ByteBuffer.allocate(body.length + 9).putInt(body.length + 5).putInt(identity).put((byte) 1).put(body).array();
    }

    /** One channel's server: answers each message (identity 0: the sign-in) under its identity. */
    static ServerSocket serve(ServerSocketHandler handler) throws Exception {
        ServerSocket server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread(() -> {
            try {
                while (true) {
                    Socket s = server.accept();
                    new Thread(() -> {
                        try (Socket socket = s) {
                            DataInputStream in = new DataInputStream(socket.getInputStream());
                            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
                            while (true) {
                                int length = in.readInt();
                                int identity = in.readInt();
                                in.readByte();
                                byte[] body = new byte[length - 5];
                                in.readFully(body);
                                String reply = handler.answer(identity,
                                        new JSONObject(new String(body, StandardCharsets.UTF_8)).optString("api_type"));
                                out.write(frame(identity, reply));
                                out.flush();
                                if (identity != 0) {
                                    handler.answered();
                                }
                            }
                        } catch (Exception e) {
                            // the client went away
                        }
                    }).start();
                }
            } catch (Exception e) {
                // closed
            }
        });
        accept.setDaemon(true);
        accept.start();
        return server;
    }

    interface ServerSocketHandler {
        String answer(int identity, String apiType) throws Exception;

        default void answered() {
        }
    }

    @After
    public void tearDown() throws Exception {
        if (channels != null) {
            channels.withIntent(new Intent(RuntimeEnvironment.getApplication(), ChannelService.class)
                    .setAction(ChannelService.CHANNEL_CMD_STOP)
                    .putExtra(ChannelService.EXTRA_CHANNELS, new String[] {"CamCardTS", "IM"})).startCommand(0, 2);
        }
        finished.countDown();
        imServer.close();
        if (cardServer != null) {
            cardServer.close();
        }
        TianShuAPI.getUserInfo().clear();
    }

    @Test
    public void theImSyncAndAShareLinkEachGetTheirOwnReply() throws Exception {
        imServer = serve(new ServerSocketHandler() {
            @Override
            public String answer(int identity, String apiType) throws Exception {
                if (identity == 0) {
                    return "{\"ret\":0}";
                }
                imAsked.add(apiType);
                if (imSyncAsked.getCount() > 0) {
                    imSyncAsked.countDown();
                    shareLinkAsked.await(10, TimeUnit.SECONDS);
                }
                return "{\"api_content\":{\"ret\":0}}";
            }

            @Override
            public void answered() {
                imAnswered.countDown();
            }
        });
        cardServer = serve((identity, apiType) -> {
            if (identity == 0) {
                // the card channel comes up while the IM sync's first request waits for its answer
                imSyncAsked.await(10, TimeUnit.SECONDS);
                return "{\"ret\":0}";
            } else if (!"4005".equals(apiType)) {
                return "{\"api_content\":{\"ret\":0}}";
            }
            shareLinkAsked.countDown();
            imAnswered.await(10, TimeUnit.SECONDS);
            return "{\"api_content\":{\"ret\":0,\"share_url\":\"https://s.example/c/1\"}}";
        });
        // signed in: the session's IM server and card server (MAPI TCP) are this machine
        TianShuAPI.getUserInfo().clear();
        TianShuAPI.getUserInfo().appendUAPI("http://127.0.0.1:1");
        TianShuAPI.getUserInfo().appendCCIMAPI("http://127.0.0.1:1");
        TianShuAPI.getUserInfo().appendIMAPI("127.0.0.1:" + imServer.getLocalPort());
        TianShuAPI.getUserInfo().appendMAPITCP("127.0.0.1:" + cardServer.getLocalPort());
        TianShuAPI.getUserInfo().setUserID("7");
        TianShuAPI.getUserInfo().setToken("T1", 3600);
        Application app = RuntimeEnvironment.getApplication();
        channels = Robolectric.buildService(ChannelService.class, new Intent(app, ChannelService.class)
                .setAction(ChannelService.CHANNEL_CMD_START).putExtra(ChannelService.EXTRA_CHANNELS, new String[] {"CamCardTS", "IM"}))
                .create().startCommand(0, 1);
        ISSocketMessageCenter center = ISSocketMessageCenter.messageCenter();
        for (int i = 0; i < 500 && !(center.isChannelConnected("IM") && center.isChannelConnected("CamCardTS")); i++) {
            Thread.sleep(20);
        }
        // the IM server holds the IM sync's first request until a chat's card message has asked for its share link
        assertEquals("5004", imAsked.poll(10, TimeUnit.SECONDS));
        CompletableFuture<SharedCardUrl> link = CompletableFuture.supplyAsync(
                () -> CardServiceApi.fetchSharedCardUrl(new JSONObject()));

        // the chat sends the link when the reply's ret is 0
        assertEquals(0, link.get(10, TimeUnit.SECONDS).ret);
        assertEquals("https://s.example/c/1", link.get().share_url);
        // the blacklist's reply reached the IM sync, which goes on to the reminders
        assertEquals("5009", imAsked.poll(10, TimeUnit.SECONDS));
    }

    /** A request that the IM server takes and never answers ends with its time-out, and its caller goes on. */
    @Test
    public void anUnansweredRequestEndsWithItsTimeOut() throws Exception {
        imServer = serve((identity, apiType) -> {
            if (identity != 0) {
                finished.await(60, TimeUnit.SECONDS);
            }
            return "{\"ret\":0}";
        });
        TianShuAPI.getUserInfo().clear();
        TianShuAPI.getUserInfo().appendUAPI("http://127.0.0.1:1");
        TianShuAPI.getUserInfo().appendIMAPI("127.0.0.1:" + imServer.getLocalPort());
        TianShuAPI.getUserInfo().setUserID("7");
        TianShuAPI.getUserInfo().setToken("T1", 3600);
        Application app = RuntimeEnvironment.getApplication();
        channels = Robolectric.buildService(ChannelService.class, new Intent(app, ChannelService.class)
                .setAction(ChannelService.CHANNEL_CMD_START).putExtra(ChannelService.EXTRA_CHANNELS, new String[] {"IM"}))
                .create().startCommand(0, 1);
        for (int i = 0; i < 500 && !ISSocketMessageCenter.messageCenter().isChannelConnected("IM"); i++) {
            Thread.sleep(20);
        }
        CompletableFuture<JSONObject> answer = CompletableFuture.supplyAsync(
                () -> BlockedIMApi.sendJsonRequest(new JSONObject(), 5125));
        assertEquals(ISSocketAndroid.ISSOCKET_ACK_TIMEOUT - 1000, answer.get(20, TimeUnit.SECONDS).getInt("ret"));
    }
}
