package com.pelrofen.camcard.chat;

import android.content.ContentValues;
import android.content.Intent;
import android.net.ConnectivityManager;

import app.cloud.BackgroundWorkService;

import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.provider.ProviderSyncHelper;
import com.pelrofen.tianshu.TianShuAPI;
import com.pelrofen.tsapp.service.ChannelService;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import com.sun.net.httpserver.HttpServer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;

/**
 * For tests: a local IM server on 127.0.0.1 speaking the app's framed protocol, and user 1000 signed in
 * with the IM channel connected to it. Each request (api_type
 * and api_content) is kept; the answer's api_content comes from the given function ({"ret":0} when it
 * gives null). Its file server (the IM REST address) gives the files put in files by name. Given
 * "CamCardTS", it is the card server (the MAPI TCP address) too, with that channel connected.
 */
public class SignedInImServer implements AutoCloseable {
    public final LinkedBlockingQueue<JSONObject> requests = new LinkedBlockingQueue<>();
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    final BcrApplication app = (BcrApplication) RuntimeEnvironment.getApplication();
    final ContentValues before = new ContentValues();
    final Function<JSONObject, String> answers;
    final ServerSocket server;
    final HttpServer http;
    ServiceController<ChannelService> channels;
    volatile DataOutputStream client;
    final AtomicInteger signIns = new AtomicInteger();
    final String[] channelNames;

    static byte[] frame(int identity, String json) {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        return ByteBuffer.allocate(body.length + 9).putInt(body.length + 5).putInt(identity).put((byte) 1).put(body).array();
    }

    public SignedInImServer(Function<JSONObject, String> answers, String... moreChannels) throws Exception {
        this.answers = answers;
        channelNames = new String[moreChannels.length + 1];
        channelNames[0] = "IM";
        System.arraycopy(moreChannels, 0, channelNames, 1, moreChannels.length);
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
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/download_file", exchange -> {
            String name = exchange.getRequestURI().getQuery().replaceAll(".*file_name=([^&]*).*", "$1");
            byte[] file = files.get(name);
            exchange.sendResponseHeaders(file == null ? 404 : 200, file == null ? -1 : file.length);
            if (file != null) {
                exchange.getResponseBody().write(file);
            }
            exchange.close();
        });
        http.start();
        before.put("account_state", app.getCurrentAccount().getState());
        ContentValues account = new ContentValues();
        account.put("account_state", 0);
        app.getContentResolver().update(ProviderSyncHelper.AccountsColumns.CONTENT_URI, account, null, null);
        account.put("account_uid", "1000");
        account.put("account_name", "ann@example.com");
        account.put("account_state", 1);
        app.getContentResolver().insert(ProviderSyncHelper.AccountsColumns.CONTENT_URI, account);
        app.loadCurrentAccount();
        TianShuAPI.getUserInfo().clear();
        TianShuAPI.getUserInfo().appendUAPI("http://127.0.0.1:1");
        TianShuAPI.getUserInfo().appendCCIMAPI("http://127.0.0.1:" + http.getAddress().getPort());
        TianShuAPI.getUserInfo().appendIMAPI("127.0.0.1:" + server.getLocalPort());
        TianShuAPI.getUserInfo().appendMAPITCP("127.0.0.1:" + server.getLocalPort());
        TianShuAPI.getUserInfo().setUserID("1000");
        TianShuAPI.getUserInfo().setToken("T1", 3600);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        app.onLoginResult(TianShuAPI.getUserInfo(), true);
        channels = Robolectric.buildService(ChannelService.class, new Intent(app, ChannelService.class)
                .setAction(ChannelService.CHANNEL_CMD_START).putExtra(ChannelService.EXTRA_CHANNELS, channelNames)).create().startCommand(0, 1);
        // the channels have signed in at this server
        for (int i = 0; i < 1500 && signIns.get() < channelNames.length; i++) {
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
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
                String answer = null;
                if (identity == 0) {
                    signIns.incrementAndGet();
                } else {
                    requests.add(message);
                    answer = answers.apply(message);
                }
                synchronized (out) {
                    out.write(frame(identity, identity == 0 ? "{\"ret\":0}"
                            : "{\"api_content\":" + (answer == null ? "{\"ret\":0}" : answer) + "}"));
                    out.flush();
                }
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

    @Override
    public void close() throws Exception {
        // the channel service's own DPSMessage channel stops too: left on, its retries restart the IM
        // connections of the tests that follow
        String[] stop = Arrays.copyOf(channelNames, channelNames.length + 1);
        stop[channelNames.length] = "DPSMessage";
        channels.withIntent(new Intent(app, ChannelService.class).setAction(ChannelService.CHANNEL_CMD_STOP)
                .putExtra(ChannelService.EXTRA_CHANNELS, stop)).startCommand(0, 2);
        server.close();
        http.stop(0);
        BackgroundWorkService.getInstance().onLogout();
        app.getContentResolver().delete(ProviderSyncHelper.AccountsColumns.CONTENT_URI, "account_uid='1000'", null);
        app.getContentResolver().update(ProviderSyncHelper.AccountsColumns.CONTENT_URI, before, null, null);
        app.loadCurrentAccount();
        TianShuAPI.getUserInfo().clear();
    }
}
