package com.pelrofen.camcard.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelrofen.camcard.chat.LocalChannelServer;
import com.pelrofen.camcard.chat.service.BlockedIMApi;
import com.pelrofen.issocket.ISSocketAndroid;
import com.pelrofen.issocket.ISSocketMessageCenter;
import com.pelrofen.jcard.SharedCardUrl;
import com.pelrofen.tianshu.TianShuAPI;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A signed-in user's IM channel and card service channel, connected side by side as the channel
 * service starts them: each channel's replies reach that channel's own callers. A server that
 * refuses connections is tried again after the channel service's delay.
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelRepliesTest {
    LocalChannelServer imServer;
    LocalChannelServer cardServer;
    final BlockingQueue<String> imAsked = new LinkedBlockingQueue<>();
    final CountDownLatch imSyncAsked = new CountDownLatch(1);
    final CountDownLatch shareLinkAsked = new CountDownLatch(1);
    final CountDownLatch finished = new CountDownLatch(1);

    @After
    public void tearDown() throws Exception {
        imServer.close();
        finished.countDown();
        if (cardServer != null) {
            cardServer.close();
        }
    }

    @Test
    public void theImSyncAndAShareLinkEachGetTheirOwnReply() throws Exception {
        imServer = new LocalChannelServer((identity, message) -> {
            if (identity != 0) {
                imAsked.add(message.optString("api_type"));
                if (imSyncAsked.getCount() > 0) {
                    imSyncAsked.countDown();
                    shareLinkAsked.await(10, TimeUnit.SECONDS);
                }
            }
            return null;
        });
        cardServer = new LocalChannelServer((identity, message) -> {
            if (identity == 0) {
                // the card channel comes up while the IM sync's first request waits for its answer
                imSyncAsked.await(10, TimeUnit.SECONDS);
                return null;
            } else if (!"4005".equals(message.optString("api_type"))) {
                return null;
            }
            shareLinkAsked.countDown();
            for (int i = 0; i < 500 && imServer.answered.get() == 0; i++) {
                Thread.sleep(20);
            }
            return "{\"ret\":0,\"share_url\":\"https://s.example/c/1\"}";
        });
        // signed in: the session's IM server and card server (MAPI TCP) are this machine
        LocalChannelServer.session("7");
        TianShuAPI.getUserInfo().appendCCIMAPI("http://127.0.0.1:1");
        TianShuAPI.getUserInfo().appendIMAPI(imServer.address());
        TianShuAPI.getUserInfo().appendMAPITCP(cardServer.address());
        imServer.startChannels("CamCardTS", "IM");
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
        imServer = new LocalChannelServer((identity, message) -> {
            if (identity != 0) {
                finished.await(60, TimeUnit.SECONDS);
            }
            return null;
        });
        LocalChannelServer.session("7");
        TianShuAPI.getUserInfo().appendIMAPI(imServer.address());
        imServer.startChannels("IM");
        for (int i = 0; i < 500 && !ISSocketMessageCenter.messageCenter().isChannelConnected("IM"); i++) {
            Thread.sleep(20);
        }
        CompletableFuture<JSONObject> answer = CompletableFuture.supplyAsync(
                () -> BlockedIMApi.sendJsonRequest(new JSONObject(), 5125));
        assertEquals(ISSocketAndroid.ISSOCKET_ACK_TIMEOUT - 1000, answer.get(20, TimeUnit.SECONDS).getInt("ret"));
    }

    /**
     * While the IM server refuses connections, the channel service tries it again after its 3 s
     * delay, not at once over and over.
     */
    @Test
    public void aRefusedConnectionIsTriedAgainAfterTheDelay() throws Exception {
        imServer = new LocalChannelServer((identity, message) -> null);
        String refused = "socket://" + imServer.address();
        // the IM server's port is closed: it refuses connections
        imServer.close();
        // the JDK asks the default proxy selector before each connect of a socket: it counts them
        AtomicInteger attempts = new AtomicInteger();
        ProxySelector system = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                if (refused.equals(uri.toString())) {
                    attempts.incrementAndGet();
                }
                return system.select(uri);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        try {
            LocalChannelServer.session("7");
            TianShuAPI.getUserInfo().appendCCIMAPI("http://127.0.0.1:1");
            TianShuAPI.getUserInfo().appendIMAPI(imServer.address());
            imServer.startChannels("IM");
            // 5 s go by, on the clock too
            for (int i = 0; i < 50; i++) {
                Thread.sleep(100);
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            }
            int tried = attempts.get();
            assertTrue("connection attempts in 5 s: " + tried, tried >= 2 && tried <= 3);
        } finally {
            ProxySelector.setDefault(system);
        }
    }
}
