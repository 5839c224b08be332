package com.pelrofen.camcard.chat;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.tianshu.TianShuAPI;
import com.pelrofen.tsapp.service.ChannelService;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * For tests: a local server on 127.0.0.1 for one of the app's socket channels (the IM server, the card
 * server of CamCardTS, the exchange server), speaking their framed protocol, and the channel service
 * that connects to it. Each message goes to the given answers: a request (identity over 0) is kept, and
 * its answer's api_content is what they give ({"ret":0} when they give null); a sign-in (identity 0) is
 * answered {"ret":0}, and what they give for it follows as a message of the server's own.
 */
public class LocalChannelServer implements AutoCloseable {
    /** The answer to a message, as above; the server's thread for that client waits for it. */
    public interface Answers {
        String answer(int identity, JSONObject message) throws Exception;
    }

    public final LinkedBlockingQueue<JSONObject> requests = new LinkedBlockingQueue<>();
    /** The sign-ins and the requests answered so far. */
    public final AtomicInteger signIns = new AtomicInteger();
    public final AtomicInteger answered = new AtomicInteger();
    final BcrApplication app = (BcrApplication) RuntimeEnvironment.getApplication();
    final Answers answers;
    final ServerSocket server;
    volatile DataOutputStream client;
    ServiceController<ChannelService> channels;

    static byte[] frame(int identity, String json) {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        return ByteBuffer.allocate(body.length + 9).putInt(body.length + 5).putInt(identity).put((byte) 1).put(body).array();
    }

    public LocalChannelServer(Answers answers) throws Exception {
        this.answers = answers;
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
    }

    /** This server's host and port, as the session or the settings name a channel's server. */
    public String address() {
        return "127.0.0.1:" + server.getLocalPort();
    }

    /** Clears the session and gives it a signed-in user with this id (its HTTP API an unused local port). */
    public static void session(String userId) {
        TianShuAPI.getUserInfo().clear();
        TianShuAPI.getUserInfo().appendUAPI("http://127.0.0.1:1");
        TianShuAPI.getUserInfo().setUserID(userId);
        TianShuAPI.getUserInfo().setToken("T1", 3600);
    }

    void serve(Socket s) {
        try (Socket socket = s) {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            client = out;
            while (true) {
                int length = in.readInt();
                int identity = in.readInt();
                in.readByte();
                byte[] body = new byte[length - 5];
                in.readFully(body);
                JSONObject message = new JSONObject(new String(body, StandardCharsets.UTF_8));
                if (identity != 0) {
                    requests.add(message);
                }
                String answer = answers.answer(identity, message);
                synchronized (out) {
                    out.write(frame(identity, identity == 0 ? "{\"ret\":0}"
                            : "{\"api_content\":" + (answer == null ? "{\"ret\":0}" : answer) + "}"));
                    if (identity == 0 && answer != null) {
                        out.write(frame(2, answer));
                    }
                    out.flush();
                }
                (identity == 0 ? signIns : answered).incrementAndGet();
            }
        } catch (Exception e) {
            // the client went away
        }
    }

    /** Sends the client a message of the server's own, such as an event (api_type 5006). */
    public void push(String json) throws Exception {
        synchronized (client) {
            client.write(frame(2, json));
            client.flush();
        }
    }

    /** The api_content of the next request of that api_type, within 20 s, else null. */
    public JSONObject next(String apiType) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            JSONObject message = requests.poll(100, TimeUnit.MILLISECONDS);
            ShadowLooper.idleMainLooper();
            if (message != null && apiType.equals(message.optString("api_type"))) {
                return message.optJSONObject("api_content");
            }
        }
        return null;
    }

    /** The next request of this type that holds {@code text} (a send that an earlier launch left may come first); null when none comes. */
    public JSONObject next(String apiType, String text) throws Exception {
        for (JSONObject message; (message = next(apiType)) != null; ) {
            if (message.toString().contains(text)) {
                return message;
            }
        }
        return null;
    }

    /** Starts the channel service with these channels, as the app does for a signed-in user. */
    public void startChannels(String... names) {
        channels = Robolectric.buildService(ChannelService.class, new Intent(app, ChannelService.class)
                .setAction(ChannelService.CHANNEL_CMD_START).putExtra(ChannelService.EXTRA_CHANNELS, names)).create().startCommand(0, 1);
    }

    /** Hands each channel command that the app has started to the channel service, as Android does. */
    public void deliverChannelCommands() {
        for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; ) {
            if (service.getComponent() != null && ChannelService.class.getName().equals(service.getComponent().getClassName())) {
                channels = channels == null ? Robolectric.buildService(ChannelService.class, service).create().startCommand(0, 1)
                        : channels.withIntent(service).startCommand(0, 1);
            }
        }
    }

    /**
     * Signs out: the channel service stops its channels (and drops their policies), the channel service's
     * own DPSMessage channel too: left on, its retries restart the connections of the tests that follow.
     */
    @Override
    public void close() throws Exception {
        if (channels != null) {
            channels.withIntent(new Intent(app, ChannelService.class).setAction(ChannelService.CHANNEL_CMD_STOP)
                    .putExtra(ChannelService.EXTRA_CHANNELS, new String[] {"CamCardTS", "CamCard", "IM", "DPSMessage"})).startCommand(0, 2);
        }
        server.close();
        TianShuAPI.getUserInfo().clear();
    }
}
