/*
 * Starts PaymentManager.startVerify against a local HttpServer that answers 406 to every request.
 * The app reaches that server through the license.server.url system property. The test waits for
 * PreVerifyActivity to start its next activity, then checks what the callback recorded and which
 * activity came next. The server records each request URI in a CopyOnWriteArrayList, because its
 * handler thread adds entries while the test thread reads them.
 */
package pelrofen.com.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Buying starts with the licence check: without a licence the proof is refused, the licence
 * server's answer is "not registered", and the user goes on to the payment methods.
 */
@RunWith(RobolectricTestRunner.class)
public class LicenseCheckTest {

    /**
     * The fields are volatile so that a write from another thread is seen by the test thread.
     * verify always returns false, which refuses any proof.
     */
    static class Callback implements PaymentManager.VerifyCallback {
        volatile String proof;
        volatile Boolean licensed;

        @Override
        public boolean verify(String deviceId, String productId, String proofTxt, Context context) {
            proof = proofTxt;
            return false;
        }

        @Override
        public void onLicenseResult(Context context, boolean ifLicenseAvailable) {
            licensed = ifLicenseAvailable;
        }

        @Override
        public String onVerifyStart() {
            return null;
        }

        @Override
        public String onVerifyEnd() {
            return null;
        }
    }

    @Test
    public void withoutALicenceTheCheckRefusesAndOpensThePaymentMethods() throws Exception {
        // the licence server's address is a setting: a local one that knows no licence (406)
        com.sun.net.httpserver.HttpServer server = com.sun.net.httpserver.HttpServer.create(
                new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        // Port 0 in the address above lets the system pick a free port; the actual port is read
        // back below.
        java.util.List<String> queries = new java.util.concurrent.CopyOnWriteArrayList<>();
        server.createContext("/", exchange -> {
            queries.add(exchange.getRequestURI().toString());
            // A length of -1 sends the 406 with no body.
            exchange.sendResponseHeaders(406, -1);
            exchange.close();
        });
        server.start();
        System.setProperty("license.server.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/license");
        try {
            checkRefuses();
        } finally {
            // The property and the server are cleared in finally so that no later test reaches
            // this server.
            System.clearProperty("license.server.url");
            server.stop(0);
        }
        // the query names the user's device and this app
        String clientApp = ((com.pelrofen.camcard.BcrApplication) org.robolectric.RuntimeEnvironment.getApplication()).getClientAppId();
        // Exactly one request must start with the query_property path and end with the product and
        // this app's client id.
        assertEquals(1, queries.stream().filter(q -> q.startsWith("/license/query_property?")
                && q.endsWith("&property_id=lite_full&client_app=" + clientApp)).count());
    }

    private void checkRefuses() throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        Callback callback = new Callback();
        PaymentManager.startVerify(caller, "lite_full", "BCR Lite", "market://details?id=com.pelrofen.BCRLite", callback, false);
        Intent started = shadowOf(caller).getNextStartedActivity();
        // The first step of buying is PreVerifyActivity.
        assertEquals(PreVerifyActivity.class.getName(), started.getComponent().getClassName());

        PreVerifyActivity activity = Robolectric.buildActivity(PreVerifyActivity.class, started).setup().get();
        Intent next = null;
        // Polls for up to 2000 times 25 ms (about 50 seconds), idling the main looper each time so
        // that results posted to it can start the next activity.
        for (int i = 0; i < 2000 && next == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull("the licence check did not finish", next);
        // the server's "no trade" answer is checked as a proof, normalised
        assertEquals("NO TRADE", callback.proof);
        // licensed is a Boolean: if onLicenseResult was never called it is null, and unboxing it
        // here throws.
        assertFalse(callback.licensed);
        assertEquals(PayMainActivity.class.getName(), next.getComponent().getClassName());
    }
}
