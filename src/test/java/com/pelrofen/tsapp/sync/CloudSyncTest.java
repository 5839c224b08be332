package com.pelrofen.tsapp.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.cardholder.CardHolderJobsTest;
import com.pelrofen.camcard.provider.ProviderSyncHelper;
import com.pelrofen.tianshu.TianShuAPI;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import app.core.security.crypto.PasswordCrypto;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPInputStream;

/**
 * A signed-in user's cloud sync against a local sync server: the folders' states are read, the local cards go
 * up and the cloud's come down.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudSyncTest {
    final BcrApplication app = (BcrApplication) RuntimeEnvironment.getApplication();
    final ContentValues before = new ContentValues();
    final List<String> requests = new CopyOnWriteArrayList<>();
    final List<String> uploads = new CopyOnWriteArrayList<>();
    final Map<String, Integer> revisions = new ConcurrentHashMap<>();
    /** A folder's changes that its batch update sends down. */
    final Map<String, String> downloads = new ConcurrentHashMap<>();
    /** The error that the server answers each upload with, at the folder's revision as it was; null: none. */
    String uploadError;
    HttpServer server;

    static void reply(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            exchange.getResponseBody().write(bytes);
        }
        exchange.close();
    }

    static String param(String query, String name) throws IOException {
        for (String pair : query.split("&")) {
            if (pair.startsWith(name + "=")) {
                return URLDecoder.decode(pair.substring(name.length() + 1), "UTF-8");
            }
        }
        return null;
    }

    /** The sync API: each folder's revision, raised by what is uploaded to it. */
    void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        requests.add(path + "?" + query);
        if (path.equals("/login2")) {
            // the app signs the account in again on its start
            String api = "http://127.0.0.1:" + server.getAddress().getPort();
            exchange.getResponseHeaders().add("X-IS-Token", "T1");
            reply(exchange, "<UserInfo><UID>u7</UID><UAPI>" + api + "</UAPI><SAPI>" + api + "</SAPI></UserInfo>");
        } else if (path.equals("/query_folder_update")) {
            StringBuilder xml = new StringBuilder("<folders>");
            for (String folder : param(query, "client_folders").split(",")) {
                String name = folder.split(":")[0];
                xml.append("<folder rev=\"").append(revisions.getOrDefault(name, 0))
                        .append("\" add_num=\"0\" del_num=\"0\" size=\"0\">").append(name).append("</folder>");
            }
            reply(exchange, xml.append("</folders>").toString());
        } else if (path.equals("/query_folder")) {
            String name = param(query, "folder_name");
            reply(exchange, "<folder id=\"1\" rev=\"" + revisions.getOrDefault(name, 0)
                    + "\" last_modified=\"0\" create_time=\"0\" size=\"0\" file_num=\"0\">" + name + "</folder>");
        } else if (path.equals("/batch_update")) {
            reply(exchange, downloads.getOrDefault(param(query, "folder_name"), ""));
        } else if (path.equals("/batch_commit")) {
            exchange.getResponseHeaders().add("X-IS-Upload-Token", param(query, "folder_name"));
            reply(exchange, "");
        } else if (path.equals("/upload_file")) {
            String name = param(query, "upload_token");
            // the files, each a header (name, Time=, Name=, Size=) and its content, gzipped
            String body = new String(new GZIPInputStream(exchange.getRequestBody()).readAllBytes(), StandardCharsets.UTF_8);
            uploads.add(name + ": " + body);
            if (uploadError != null) {
                exchange.getResponseHeaders().add("X-IS-Error-Code-Ext", uploadError);
                reply(exchange, "");
                return;
            }
            int revision = revisions.merge(name, body.split("\r\nName=", -1).length - 1, Integer::sum);
            exchange.getResponseHeaders().add("X-IS-Revision", String.valueOf(revision));
            reply(exchange, "");
        } else {
            reply(exchange, "");
        }
    }

    int unsyncedCards() {
        try (Cursor c = app.getContentResolver().query(ProviderSyncHelper.CardsColumns.CONTENT_URI,
                new String[] {"_id"}, "sync_state<>0", null, null)) {
            return c.getCount();
        }
    }

    @After
    public void signOut() throws InterruptedException {
        // the sync goes on with the other folders; the next test starts once it has ended
        for (int i = 0; i < 1500 && SyncManager.instance.busy != 0; i++) {
            Thread.sleep(20);
        }
        server.stop(0);
        CardHolderJobsTest.clearCards(app);
        app.getContentResolver().delete(ProviderSyncHelper.AccountsColumns.CONTENT_URI, "account_uid='u7'", null);
        app.getContentResolver().update(ProviderSyncHelper.AccountsColumns.CONTENT_URI, before, null, null);
        app.loadCurrentAccount();
        TianShuAPI.getUserInfo().clear();
    }

    /** Signs ann in against a local sync server, with the card holder empty. */
    void signIn() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        String api = "http://127.0.0.1:" + server.getAddress().getPort();
        before.put("account_state", app.getCurrentAccount().getState());
        ContentValues account = new ContentValues();
        account.put("account_state", 0);
        app.getContentResolver().update(ProviderSyncHelper.AccountsColumns.CONTENT_URI, account, null, null);
        account.put("account_uid", "u7");
        account.put("account_name", "ann@example.com");
        account.put("account_pwd", PasswordCrypto.encrypt("ann@example.com", "secret123"));
        account.put("account_state", 1);
        app.getContentResolver().insert(ProviderSyncHelper.AccountsColumns.CONTENT_URI, account);
        app.loadCurrentAccount();
        TianShuAPI.getUserInfo().clear();
        TianShuAPI.getUserInfo().appendUAPI(api);
        TianShuAPI.getUserInfo().appendSAPI(api);
        TianShuAPI.getUserInfo().setUserID("u7");
        TianShuAPI.getUserInfo().setToken("T1", 3600);
        CardHolderJobsTest.clearCards(app);
    }

    /** On Wi-Fi, where the sync runs by default, the user asks for a sync now. */
    void syncNow() {
        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        Robolectric.buildService(SyncService.class, new Intent(app, SyncService.class)
                .setAction("com.pelrofen.camcard_SYNC_MANUNAL")).create().startCommand(0, 1);
    }

    @Test
    public void theLocalCardsAreUploaded() throws Exception {
        signIn();
        CardHolderJobsTest.insertCard(app, "Ada", "Lovelace", "+44 20 7946 0000", "Analytical Engines");
        CardHolderJobsTest.insertCard(app, "Charles", "Babbage", "+44 20 7946 0001", "Difference Engines");
        syncNow();
        for (int i = 0; i < 1500 && unsyncedCards() > 0; i++) {
            Thread.sleep(20);
        }

        // both cards went up to the card folder and are now synced
        assertEquals(requests.toString(), 0, unsyncedCards());
        String cards = uploads.stream().filter(u -> u.startsWith("CamCard:")).findFirst().orElse("");
        assertTrue(cards, cards.contains("Lovelace") && cards.contains("Babbage"));
    }

    /** The cloud's cards, two in the card folder, all come down to the card holder. */
    @Test
    public void theCloudsCardsComeDown() throws Exception {
        signIn();
        StringBuilder changes = new StringBuilder("CamCard\r\n");
        String[] names = {"Lovelace;Ada", "Babbage;Charles"};
        for (int i = 0; i < names.length; i++) {
            String vcf = "BEGIN:VCARD\r\nVERSION:3.0\r\nN:" + names[i] + "\r\nEND:VCARD\r\n";
            changes.append(i + 1).append(" Add\r\nTime=1700000000\r\nName=c").append(i).append(".vcf\r\nSize=")
                    .append(vcf.length()).append("\r\n").append(vcf).append("\r\n\r\n");
        }
        downloads.put("CamCard", changes.toString());
        revisions.put("CamCard", 2);
        syncNow();
        for (int i = 0; i < 1500 && (SyncManager.instance == null || SyncManager.instance.busy != 0 || cards() < 2); i++) {
            Thread.sleep(20);
        }
        assertEquals(requests.toString(), 2, cards());
    }

    /** A batch update that the connection cuts within an item's line: the card before it comes down and the sync ends. */
    @Test
    public void aCutBatchUpdateEndsTheSync() throws Exception {
        signIn();
        String vcf = "BEGIN:VCARD\r\nVERSION:3.0\r\nN:Lovelace;Ada\r\nEND:VCARD\r\n";
        downloads.put("CamCard", "CamCard\r\n1 Add\r\nTime=1700000000\r\nName=c0.vcf\r\nSize=" + vcf.length()
                + "\r\n" + vcf + "\r\n\r\n2 Ad");
        revisions.put("CamCard", 2);
        syncNow();
        for (int i = 0; i < 1500 && (SyncManager.instance == null || SyncManager.instance.busy != 0
                || requests.stream().noneMatch(r -> r.startsWith("/batch_update?"))); i++) {
            Thread.sleep(20);
        }
        assertEquals(requests.toString(), 0, SyncManager.instance.busy);
        assertEquals(requests.toString(), 1, cards());
    }

    /**
     * The server answers the card's upload with its error -11, the card at the folder's next revision: the card
     * folder's pass counts as completed, and the sync goes on and ends.
     */
    @Test
    public void anUploadAnsweredAsCompletedEndsTheCardFolderPass() throws Exception {
        signIn();
        uploadError = "-11";
        CardHolderJobsTest.insertCard(app, "Ada", "Lovelace", "+44 20 7946 0000", "Analytical Engines");
        syncNow();
        for (int i = 0; i < 1500 && (uploads.isEmpty() || SyncManager.instance.busy != 0); i++) {
            Thread.sleep(20);
        }
        assertEquals(requests.toString(), 0, SyncManager.instance.busy);
        assertEquals(requests.toString(), 1, uploads.stream().filter(u -> u.startsWith("CamCard:")).count());
    }

    /** The sync repeats a pass over the card folder that the server cut short: the second pass's cards are saved too. */
    @Test
    public void aSecondPassOverTheCardFolderSavesItsCards() throws Exception {
        signIn();
        ContactSyncUtil.ContactSync folder = new ContactSyncUtil.ContactSync(app, app.getCurrentAccountId(), (parsed, total, written) -> { });
        folder.onSyncStart();
        folder.onSyncEnd();
        folder.onSyncStart();
        byte[] vcf = "BEGIN:VCARD\r\nVERSION:3.0\r\nN:Lovelace;Ada\r\nEND:VCARD\r\n".getBytes(StandardCharsets.UTF_8);
        folder.addFileWithCleanup(null, "c0.vcf", 1, new ByteArrayInputStream(vcf), vcf.length, 1700000000);
        folder.onSyncEnd();
        assertEquals(1, cards());
    }

    int cards() {
        try (Cursor c = app.getContentResolver().query(ProviderSyncHelper.CardsColumns.CONTENT_URI,
                new String[] {"_id"}, null, null, null)) {
            return c.getCount();
        }
    }
}
