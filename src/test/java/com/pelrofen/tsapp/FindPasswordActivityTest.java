/*
 * Tests FindPasswordActivity against a local user API server. An address containing "nobody" gets
 * a 406 with error code 201, and any other address gets a 200 with a mail portal header. send
 * opens the page pre-filled with an address, taps send and waits for the outcome. A known address
 * finishes the page and starts CheckStateActivity, while an unknown one shows a toast and keeps
 * the page open.
 */
package com.pelrofen.tsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.pelrofen.BCRLite.R;
import com.pelrofen.tianshu.TianShuAPI;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Resetting a forgotten password: the reset mail is asked of a local user API server. */
@RunWith(RobolectricTestRunner.class)
public class FindPasswordActivityTest {
    private HttpServer server;
    private final List<String> requests = new CopyOnWriteArrayList<>();

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String query = exchange.getRequestURI().getRawQuery();
            requests.add(exchange.getRequestURI().getPath() + "?" + query);
            // Matching on the raw query sends any address containing "nobody" down the error path.
            if (query.contains("nobody")) {
                exchange.getResponseHeaders().add("X-IS-Error-Code", "201");
                // A length of -1 sends the headers with no body.
                exchange.sendResponseHeaders(406, -1);
            } else {
                exchange.getResponseHeaders().add("X-IS-Email-Portal", "http://mail.b.com");
                exchange.sendResponseHeaders(200, -1);
            }
            exchange.close();
        });
        server.start();
        TianShuAPI.getUserInfo().clear();
        // Clears user info and then points its user API list at this server only.
        TianShuAPI.getUserInfo().appendUAPI("http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void stopServer() {
        server.stop(0);
        TianShuAPI.getUserInfo().clear();
    }

    /**
     * Builds the page with the address in its intent extra and checks that the field is
     * pre-filled. It then resets toasts, taps send and returns the page once the outcome is
     * visible.
     */
    private Activity send(String mail) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FindPasswordActivity.class)
                .putExtra("FindPasswordActivity.account", mail);
        Activity activity = Robolectric.buildActivity(FindPasswordActivity.class, intent).setup().get();
        assertEquals(mail, ((EditText) activity.findViewById(R.id.find_pwd_email)).getText().toString());
        // The count before the tap tells the loop when this call's request has arrived, even on
        // the second call.
        int before = requests.size();
        ShadowToast.reset();
        activity.findViewById(R.id.send_email_btn).performClick();
        // Because && binds tighter than ||, this waits up to five seconds while no new request has
        // come, or while there is neither a toast nor a finishing page.
        for (int i = 0; i < 250 && (requests.size() == before || ShadowToast.getLatestToast() == null
                && !activity.isFinishing()); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }

    @Test
    public void theResetMailIsSentAndAnUnknownMailIsToldSo() throws Exception {
        Activity sent = send("a@b.com");
        // The reset request carries the encoded address and a language parameter.
        assertTrue(requests.toString(), requests.get(0).startsWith("/reset_password?email=a%40b.com&language="));
        assertTrue(sent.isFinishing());
        Intent next = shadowOf(sent).getNextStartedActivity();
        assertEquals(CheckStateActivity.class.getName(), next.getComponent().getClassName());
        // The check page receives the address and the portal from the reset answer's header.
        assertEquals("a@b.com", next.getStringExtra("CheckStateActivity.intent_email"));
        assertEquals("http://mail.b.com", next.getStringExtra("CheckStateActivity.intent_email_postal"));

        Activity unknown = send("nobody@b.com");
        assertFalse(unknown.isFinishing());
        // Error code 201 is shown as the toast for an unregistered address, and the page stays
        // open.
        assertEquals(unknown.getString(R.string.c_globat_email_not_reg), ShadowToast.getTextOfLatestToast());
    }
}
