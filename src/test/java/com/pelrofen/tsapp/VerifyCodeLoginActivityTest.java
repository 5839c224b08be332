package com.pelrofen.tsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Looper;
import android.widget.EditText;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.provider.CardContract;
import com.pelrofen.tianshu.TianShuAPI;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/** Logging in with a code sent to the mobile number, against a local user API server. */
@RunWith(RobolectricTestRunner.class)
public class VerifyCodeLoginActivityTest {
    private HttpServer server;
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private final Set<Thread> threadsBefore = Thread.getAllStackTraces().keySet();

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            requests.add(path + "?" + exchange.getRequestURI().getRawQuery());
            String body = "";
            if (path.equals("/send_emailsms_with_verify")) {
                body = "{\"vcode_token\":\"VT1\",\"account_flag\":\"1\"}";
            } else if (path.equals("/use_verify_token")) {
                body = "{\"ret\":0,\"user_id\":\"8\"}";
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
            if (bytes.length > 0) {
                exchange.getResponseBody().write(bytes);
            }
            exchange.close();
        });
        server.start();
        TianShuAPI.getUserInfo().clear();
        TianShuAPI.getUserInfo().appendUAPI("http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void stopServer() throws InterruptedException {
        // the login's own worker threads (linked mails, first launch info...) finish first
        for (int i = 0; i < 1250 && Thread.getAllStackTraces().keySet().stream()
                .anyMatch(t -> !threadsBefore.contains(t) && t.getName().startsWith("Thread-")); i++) {
            Thread.sleep(20);
        }
        server.stop(0);
        // the next test's process starts logged out (the database outlives a test)
        TianShuAPI.getUserInfo().clear();
        Context context = RuntimeEnvironment.getApplication();
        context.getContentResolver().delete(CardContract.Accounts.CONTENT_URI, "account_uid='8'", null);
        ContentValues values = new ContentValues();
        values.put("account_state", 1);
        context.getContentResolver().update(CardContract.Accounts.CONTENT_URI, values, "account_uid='noaccount@default'", null);
        ((BcrApplication) context).loadCurrentAccount();
    }

    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void theSentCodeSignsTheUserIn() throws Exception {
        VerifyCodeLoginActivity activity = Robolectric.buildActivity(VerifyCodeLoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.vcode_mobile)).setText("2015550123");
        activity.findViewById(R.id.vcode_get_code).performClick();
        waitFor(() -> "VT1".equals(activity.mToken));
        ((EditText) activity.findViewById(R.id.vcode_code)).setText("4321");
        activity.findViewById(R.id.vcode_submit).performClick();

        Context context = RuntimeEnvironment.getApplication();
        String[] uid = new String[1];
        waitFor(() -> {
            try (Cursor c = context.getContentResolver().query(CardContract.Accounts.CONTENT_URI,
                    new String[]{"account_uid"}, "account_name=? AND account_state=1", new String[]{"2015550123"}, null)) {
                uid[0] = c != null && c.moveToFirst() ? c.getString(0) : null;
            }
            return uid[0] != null && activity.isFinishing();
        });
        assertEquals("8", uid[0]);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(requests.toString(), requests.stream()
                .anyMatch(r -> r.startsWith("/use_verify_token?type=login_via_vcode&verify_token=VT1&")));
    }
}
