/*
 * Walks through sign-up by mail. RegisterAccountActivity submits the address and password and then
 * starts CheckStateActivity, which shows a mailbox link, asks for the mail's state and signs in
 * once the code is entered. The user API comes from LoginAccountActivityTest.startUserApi, whose
 * handler returns a body or null for each path and appends each request to requests. Background
 * work finishes off the test thread, so each step polls while idling the main looper. tearDown
 * shuts down the activity and then the server through the shared helper.
 */
package com.pelrofen.tsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.content.Intent;
import android.os.Looper;
import android.text.SpannableString;
import android.text.style.URLSpan;
import android.widget.EditText;
import android.widget.TextView;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.provider.CardContract;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/** Signing up by mail (RegisterAccountActivity): the mail's check page waits for the code and signs the new account in. */
@RunWith(RobolectricTestRunner.class)
public class CheckStateActivityTest {
    /**
     * Filled by the server's threads and read by the test thread, hence the copy-on-write list.
     */
    private final List<String> requests = new CopyOnWriteArrayList<>();
    /**
     * Taken when the test instance is built, before any server or activity exists, and handed to
     * stopAndSignOut.
     */
    private final Set<Thread> threadsBefore = Thread.getAllStackTraces().keySet();
    private HttpServer server;
    /**
     * Set only inside the test; tearDown uses it to pause, stop and destroy the page.
     */
    private ActivityController<CheckStateActivity> controller;

    @After
    public void tearDown() throws InterruptedException {
        controller.pause().stop().destroy();
        LoginAccountActivityTest.stopAndSignOut(server, threadsBefore, "8");
    }

    private long stateQueries() {
        // Counts only the mail-state queries, so other requests do not change the check.
        return requests.stream().filter(r -> r.startsWith("/query_email_state?")).count();
    }

    @Test
    public void theMailedCodeSignsTheNewAccountInWhileTheStateIsAskedNowAndThen() throws Exception {
        // The handler returns a response body, or null for paths that have none; headers are added
        // directly on the exchange.
        server = LoginAccountActivityTest.startUserApi(requests, exchange -> {
            String path = exchange.getRequestURI().getPath();
            if (path.equals("/reg_email")) {
                exchange.getResponseHeaders().add("X-IS-Email-Portal", "http://mail.example");
            } else if (path.equals("/verify_email_vcode")) {
                exchange.getResponseHeaders().add("X-IS-Email-Token", "E1");
            } else if (path.equals("/login2")) {
                // server is assigned by the time a request arrives, so the login answer can name
                // this same server as both user and sync API.
                String api = "http://127.0.0.1:" + server.getAddress().getPort();
                exchange.getResponseHeaders().add("X-IS-Token", "T1");
                exchange.getResponseHeaders().add("X-IS-Token-Expires", "3600");
                // uid 8 is also the uid that tearDown signs out.
                return "<UserInfo><UID>8</UID><UAPI>" + api + "</UAPI><SAPI>" + api + "</SAPI></UserInfo>";
            }
            // the mail's state has no answer yet
            return null;
        });
        RegisterAccountActivity register = Robolectric.buildActivity(RegisterAccountActivity.class).setup().get();
        ((EditText) register.findViewById(R.id.register_email)).setText("cy@example.com");
        ((EditText) register.findViewById(R.id.register_pwd)).setText("secret123");
        register.findViewById(R.id.send_btn).performClick();
        Intent check = null;
        // Waits up to 250 rounds of 20 ms for the register page to start the check page.
        for (int i = 0; i < 250 && check == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            check = shadowOf(register).getNextStartedActivity();
        }
        assertEquals(CheckStateActivity.class.getName(), check.getComponent().getClassName());
        controller = Robolectric.buildActivity(CheckStateActivity.class, check).setup();
        CheckStateActivity activity = controller.get();
        // the mail on the page opens the mailbox that the sign-up's answer named
        CharSequence hint = ((TextView) activity.findViewById(R.id.check_state_hint)).getText();
        // Wrapping the hint in a SpannableString allows its URLSpans to be read; exactly one link
        // is expected, pointing at the portal from /reg_email.
        URLSpan[] links = new SpannableString(hint).getSpans(0, hint.length(), URLSpan.class);
        assertEquals(1, links.length);
        assertEquals("http://mail.example", links[0].getURL());
        // After one second, at most one state query may have been made, because the page asks only
        // every five seconds.
        Thread.sleep(1000);
        // the page asks for the mail's state every five seconds, not over and over
        assertTrue(requests.toString(), stateQueries() <= 1);

        ((EditText) activity.findViewById(R.id.check_state_code)).setText("123456");
        activity.findViewById(R.id.check_state_submit).performClick();
        Context context = RuntimeEnvironment.getApplication();
        String uid = null;
        // Signing in happens in the background. The accounts table is polled for up to ten seconds
        // until the new address appears with account_state 1.
        for (int i = 0; i < 500 && uid == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            try (Cursor c = context.getContentResolver().query(CardContract.Accounts.CONTENT_URI, new String[]{"account_uid"},
                    "account_name=? AND account_state=1", new String[]{"cy@example.com"}, null)) {
                uid = c.moveToFirst() ? c.getString(0) : null;
            }
        }
        assertEquals("8", uid);
        // The code is verified with the encoded address and the entered code.
        assertTrue(requests.toString(), requests.stream().anyMatch(r -> r.startsWith("/verify_email_vcode?email=cy%40example.com&vcode=123456")));
    }
}
