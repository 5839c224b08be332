/*
 * Runs QRLoginActivity against a local HttpServer that records the query string of every request
 * it gets. Before each test, reflection points the static QR login URL on UserInfo at that server.
 * A token is set, and a fresh signed-in account takes the place of existing ones. After each test
 * all of this is undone. The test opens the activity for three scanned codes. It expects action=1
 * on open, action=3 on confirm and action=2 on cancel, plus an error screen for the code the
 * server rejects.
 */
package com.pelrofen.camcard.microwebsite.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.provider.CardContract;
import com.pelrofen.tianshu.TianShuAPI;
import com.pelrofen.tianshu.UserInfo;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** A scanned web login code is confirmed or turned down by the signed-in user through a local QR login server. */
@RunWith(RobolectricTestRunner.class)
public class QRLoginActivityTest {
    private final BcrApplication app = (BcrApplication) RuntimeEnvironment.getApplication();
    private HttpServer server;
    /**
     * Requests are added on the server's thread while the test thread reads them, so the list must
     * be thread-safe.
     */
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private Field qrLoginUrl;
    private Object qrLoginUrlBefore;

    @Before
    public void signInAndStartServer() throws Exception {
        // Port 0 lets the system pick a free port, which is read back later through getAddress().
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String query = exchange.getRequestURI().getRawQuery();
            requests.add(query);
            // A query with qr_id=old gets status 406 with error code 102 in a header, and every
            // other query gets 200. A length of -1 sends no body.
            if (query.contains("qr_id=old")) {
                exchange.getResponseHeaders().add("X-IS-Error-Code", "102");
                exchange.sendResponseHeaders(406, -1);
            } else {
                exchange.sendResponseHeaders(200, -1);
            }
            exchange.close();
        });
        server.start();
        // the app's QR login address, pointed at this machine
        qrLoginUrl = UserInfo.class.getDeclaredField("qrLoginApiUrl");
        qrLoginUrl.setAccessible(true);
        qrLoginUrlBefore = qrLoginUrl.get(null);
        qrLoginUrl.set(null, "http://127.0.0.1:" + server.getAddress().getPort() + "/qr_login");
        // Every request must then carry this token as token=T1.
        TianShuAPI.getUserInfo().setToken("T1", 3600);
        ContentValues values = new ContentValues();
        // Every account with a positive state is first set to -9, so the inserted account is the
        // only one with state 1. @After sets those -9 rows back to 1.
        values.put("account_state", -9);
        app.getContentResolver().update(CardContract.Accounts.CONTENT_URI, values, "account_state>0", null);
        values.put("account_name", "a@b.com");
        values.put("account_uid", "7");
        values.put("account_state", 1);
        app.getContentResolver().insert(CardContract.Accounts.CONTENT_URI, values);
        // Rereads the accounts so the app uses the inserted one.
        app.loadCurrentAccount();
    }

    @After
    public void signOutAndStopServer() throws Exception {
        // Teardown reverses setup: it stops the server, restores the URL, clears the token,
        // deletes the test account, returns the marked accounts to state 1 and reloads.
        server.stop(0);
        qrLoginUrl.set(null, qrLoginUrlBefore);
        TianShuAPI.getUserInfo().clear();
        app.getContentResolver().delete(CardContract.Accounts.CONTENT_URI, "account_uid='7'", null);
        ContentValues values = new ContentValues();
        values.put("account_state", 1);
        app.getContentResolver().update(CardContract.Accounts.CONTENT_URI, values, "account_state=-9", null);
        app.loadCurrentAccount();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Idles the main looper every 20 ms until done is true or 250 rounds (about 5 seconds)
        // pass. It never fails by itself; the caller's assert does.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static Intent scanned(String code) {
        return new Intent(RuntimeEnvironment.getApplication(), QRLoginActivity.class)
                .putExtra("QRLoginActivity.intent_qrlogin_id", code);
    }

    @Test
    public void theScannedCodeIsConfirmedAndAnExpiredOneShowsTheError() throws Exception {
        Activity login = Robolectric.buildActivity(QRLoginActivity.class, scanned("abc")).setup().get();
        await(() -> requests.size() == 1);
        // The client_app parameter and everything after it is cut off before comparing, so only
        // the token, code and action are checked.
        assertEquals(requests.toString(), "token=T1&qr_id=abc&action=1", requests.get(0).replaceFirst("&client_app=.*", ""));
        login.findViewById(R.id.qr_login_ok_btn).performClick();
        await(login::isFinishing);
        assertTrue(login.isFinishing());
        assertEquals("token=T1&qr_id=abc&action=3", requests.get(1).replaceFirst("&client_app=.*", ""));

        // the user can also turn the web login down
        Activity declined = Robolectric.buildActivity(QRLoginActivity.class, scanned("def")).setup().get();
        declined.findViewById(R.id.qr_login_ok_cancel).performClick();
        await(declined::isFinishing);
        // Searching all requests keeps the check independent of where this code's open and cancel
        // requests fall in the list.
        assertTrue(requests.toString(), requests.stream().anyMatch(r -> r.contains("&qr_id=def&action=2")));

        Activity expired = Robolectric.buildActivity(QRLoginActivity.class, scanned("old")).setup().get();
        // The rejected code finishes the activity and starts QRLoginErrorActivity. That screen's
        // title must be the string for error 102, the code the server sent in its header.
        await(expired::isFinishing);
        Intent error = shadowOf(expired).getNextStartedActivity();
        assertEquals(QRLoginErrorActivity.class.getName(), error.getComponent().getClassName());
        Activity shown = Robolectric.buildActivity(QRLoginErrorActivity.class, error).setup().get();
        assertEquals(shown.getString(R.string.c_text_qr_login_error_102), shown.getTitle().toString());
    }
}
