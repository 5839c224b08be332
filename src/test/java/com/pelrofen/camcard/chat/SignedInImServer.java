package com.pelrofen.camcard.chat;

import android.content.ContentValues;
import android.content.Intent;
import android.net.ConnectivityManager;

import app.cloud.BackgroundWorkService;

import com.pelrofen.camcard.provider.ProviderSyncHelper;
import com.pelrofen.tianshu.TianShuAPI;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowLooper;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

/**
 * For tests: a local IM server (see {@link LocalChannelServer}), and user 1000 signed in with the IM channel
 * connected to it. Each request (api_type and api_content) is kept; the answer's api_content comes from the
 * given function ({"ret":0} when it gives null). Its file server (the IM REST address) gives the files put
 * in files by name; it keeps the files uploaded to it in uploads. Given "CamCardTS", it is the card server (the MAPI TCP address) too, with that channel
 * connected.
 */
public class SignedInImServer extends LocalChannelServer {
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    public final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
    final ContentValues before = new ContentValues();
    public final HttpServer http;

    public SignedInImServer(Function<JSONObject, String> answers, String... moreChannels) throws Exception {
        super((identity, message) -> identity == 0 ? null : answers.apply(message));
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
        // an upload (after its stoken) is kept in uploads under a name of the server's, which it answers
        http.createContext("/get_stoken", exchange -> answer(exchange, "{\"ret\":0,\"stoken\":\"S1\"}"));
        http.createContext("/upload_file", exchange -> {
            String name = "up" + uploads.size() + ".jpg";
            uploads.put(name, exchange.getRequestBody().readAllBytes());
            answer(exchange, "{\"ret\":0,\"data\":{\"file_name\":\"" + name + "\"}}");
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
        session("1000");
        TianShuAPI.getUserInfo().appendCCIMAPI("http://127.0.0.1:" + http.getAddress().getPort());
        TianShuAPI.getUserInfo().appendIMAPI(address());
        TianShuAPI.getUserInfo().appendMAPITCP(address());
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        app.onLoginResult(TianShuAPI.getUserInfo(), true);
        String[] channelNames = new String[moreChannels.length + 1];
        channelNames[0] = "IM";
        System.arraycopy(moreChannels, 0, channelNames, 1, moreChannels.length);
        startChannels(channelNames);
        // the channels have signed in at this server
        for (int i = 0; i < 1500 && signIns.get() < channelNames.length; i++) {
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
    }

    static void answer(com.sun.net.httpserver.HttpExchange exchange, String json) throws java.io.IOException {
        byte[] body = json.getBytes(java.nio.charset.StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    @Override
    public void close() throws Exception {
        super.close();
        http.stop(0);
        BackgroundWorkService.getInstance().onLogout();
        app.getContentResolver().delete(ProviderSyncHelper.AccountsColumns.CONTENT_URI, "account_uid='1000'", null);
        app.getContentResolver().update(ProviderSyncHelper.AccountsColumns.CONTENT_URI, before, null, null);
        app.loadCurrentAccount();
    }
}
