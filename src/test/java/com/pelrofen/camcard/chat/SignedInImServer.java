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
 * in files by name. Given "CamCardTS", it is the card server (the MAPI TCP address) too, with that channel
 * connected.
 */
public class SignedInImServer extends LocalChannelServer {
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    final ContentValues before = new ContentValues();
    final HttpServer http;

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
