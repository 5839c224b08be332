/*
 * Drives the code-login screen against a local user API server. Asking for a code stores the
 * returned vcode token, submitting the code signs account 8 in, and the sync service started next
 * is then run. That run checks the sync uses the code login's token. The server answers the code
 * request with token VT1 and the verify request with token T8 and user 8, with empty replies
 * elsewhere. waitFor idles the main looper between checks so callbacks from background work are
 * delivered.
 */
package com.pelrofen.tsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.EditText;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.provider.CardContract;
import com.pelrofen.tianshu.TianShuAPI;
import com.pelrofen.tsapp.sync.SyncService;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/** Logging in with a code sent to the mobile number, against a local user API server. */
@RunWith(RobolectricTestRunner.class)
public class VerifyCodeLoginActivityTest {
    private HttpServer server;
    private final List<String> requests = new CopyOnWriteArrayList<>();
    /**
     * Snapshot per test instance, compared in stopAndSignOut to find the threads the login
     * started.
     */
    private final Set<Thread> threadsBefore = Thread.getAllStackTraces().keySet();

    @Before
    public void startServer() throws Exception {
        // Any path besides the two named gets an empty 200 reply.
        server = LoginAccountActivityTest.startUserApi(requests, exchange -> {
            String path = exchange.getRequestURI().getPath();
            return path.equals("/send_emailsms_with_verify") ? "{\"vcode_token\":\"VT1\",\"account_flag\":\"1\"}"
                    : path.equals("/verify_vcode_login") ? "{\"ret\":0,\"status\":\"1\",\"token\":\"T8\",\"expire\":3600,"
                    + "\"user_id\":\"8\",\"token_pwd\":\"TP8\"}" : null;
        });
        // the loopback server is also the sync server
        TianShuAPI.getUserInfo().appendSAPI("http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void stopServer() throws InterruptedException {
        LoginAccountActivityTest.stopAndSignOut(server, threadsBefore, "8");
    }

    /**
     * Gives up after 1500 rounds of 20 ms, about 30 seconds, without failing; the assertions that
     * follow report what was missed.
     */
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
        // The submit request must carry the vcode token, so the test waits until the activity
        // holds VT1 before typing the code.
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
            // Waiting for finishing as well ensures the activity has set its result before the
            // result code is read.
            return uid[0] != null && activity.isFinishing();
        });
        assertEquals("8", uid[0]);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(requests.toString(), requests.stream()
                .anyMatch(r -> r.startsWith("/verify_vcode_login?account=2015550123&vcode=4321&area_code=1&vcode_token=VT1&")));
        // and the signed-in account starts syncing, as after a password sign-in
        Intent started;
        // Skips other started services until the sync action appears or the queue is empty.
        do {
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (started != null && !"com.pelrofen.camcard_SYNC_AUTO".equals(started.getAction()));
        assertEquals(SyncService.class.getName(), started == null ? null : started.getComponent().getClassName());
        // on Wi-Fi, where it runs by default, that sync reaches the server with the code sign-in's session
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
        // Runs the service with the same intent the sign-in started it with.
        SyncService sync = Robolectric.buildService(SyncService.class, started).create().startCommand(0, 1).get();
        // Advances the main looper's clock by 3 seconds, running tasks posted with delays up to
        // then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        waitFor(() -> sync.getState() == 0 && requests.stream().anyMatch(r -> r.startsWith("/query_folder_update?")));
        // token=T8 shows the sync uses the session from the verify_vcode_login reply.
        assertTrue(requests.toString(), requests.stream()
                .anyMatch(r -> r.startsWith("/query_folder_update?") && r.contains("token=T8")));
    }
}
