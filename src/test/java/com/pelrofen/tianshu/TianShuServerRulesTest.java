/*
 * Tests the user API client against an embedded HttpServer on a loopback port. A single root
 * handler records each request's path and raw query, so tests can check the order and parameters
 * of the calls. It then answers by path. Redirects go through /moved/. /login2 returns token T1
 * with user XML. /update_token and /verify_emailsms_vcode hand out T2. /query_email_state rejects
 * T1. Any other path fails with the code carried in its email parameter. Setup points the client's
 * user info at the server and removes any error listener, and teardown stops the server and clears
 * the user info.
 */
package com.pelrofen.tianshu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.pelrofen.camcard.chat.service.TianShuAdapter;
import com.pelrofen.tianshu.exception.AccountAleradyRegisterException;
import com.pelrofen.tianshu.exception.AccountAlreadyBoundedException;
import com.pelrofen.tianshu.exception.LogInfoInvalidException;
import com.pelrofen.tianshu.exception.TianShuException;
import com.pelrofen.tianshu.exception.UserLimitException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The cloud client's rules against a local user API server that the account's API list points at. */
@RunWith(RobolectricTestRunner.class)
public class TianShuServerRulesTest {
    /**
     * Created fresh for each test in startServer and stopped in stopServer.
     */
    private HttpServer server;
    /**
     * Read by the handler when a request arrives, so the redirect and login replies always carry
     * the current server's address.
     */
    private String base;
    /**
     * A copy-on-write list, because the server's threads append to it while the test thread reads
     * it.
     */
    private final List<String> requests = new CopyOnWriteArrayList<>();

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system choose a free port, and backlog 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String query = exchange.getRequestURI().getRawQuery();
            // The raw query keeps percent-encoding, so an at sign is recorded as %40, as the
            // assertions expect.
            requests.add(path + "?" + query);
            if (path.startsWith("/moved/")) {
                // substring(6) drops "/moved" but keeps the following slash, so "/moved/gcm"
                // redirects to base + "/gcm" with the same query.
                exchange.getResponseHeaders().add("Location", base + path.substring(6) + "?" + query);
                reply(exchange, 302, "");
            } else if (path.equals("/login2")) {
                exchange.getResponseHeaders().add("X-IS-Token", "T1");
                // The UAPI element names this same server, so calls made after login still reach
                // it.
                reply(exchange, 200, "<UserInfo><UID>7</UID><UAPI>" + base + "</UAPI>"
                        + "<Profile><Email>ann@profile.example</Email><Mobile>13800000001</Mobile></Profile></UserInfo>");
            } else if (path.equals("/update_token") || path.equals("/verify_emailsms_vcode")) {
                exchange.getResponseHeaders().add("X-IS-Token", "T2");
                reply(exchange, 200, "");
            } else if (path.equals("/gcm")) {
                reply(exchange, 200, "");
            } else if (path.equals("/query_email_state")) {
                // A request still carrying the first token fails with 406 and code 105, which is
                // what drives the client's token renewal in the first test.
                if (query.contains("token=T1")) {
                    exchange.getResponseHeaders().add("X-IS-Error-Code", "105");
                    reply(exchange, 406, "");
                } else {
                    reply(exchange, 200, "{}");
                }
            } else {
                // /query?email=<code>: the server answers with that error code
                int code = Integer.parseInt(query.replaceAll("^email=(\\d+).*", "$1"));
                // 503 is sent without the error headers, so the client sees only the HTTP status.
                if (code == 503) {
                    reply(exchange, 503, "");
                    return;
                }
                // The extra headers below feed the fields of the specific exceptions checked in
                // serverErrorCodesBecomeTheirExceptions.
                exchange.getResponseHeaders().add("X-IS-Error-Code", String.valueOf(code));
                exchange.getResponseHeaders().add("X-IS-Email-State", "1");
                exchange.getResponseHeaders().add("X-IS-Bound-Account", "old@b.com");
                exchange.getResponseHeaders().add("X-IS-Mobile", "13800000000;13900000000");
                exchange.getResponseHeaders().add("X-IS-Co-Limit", "5");
                reply(exchange, 406, "");
            }
        });
        server.start();
        // The port is known only after binding, so base is set after start; the handler reads it
        // lazily.
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // User info is cleared before the base URL is appended, so the client's API list holds
        // only this server.
        TianShuAPI.getUserInfo().clear();
        TianShuAPI.getUserInfo().appendUAPI(base);
        // a plain application installs no listener (an earlier test's app may have)
        TianShuAPI.setErrorListener(null);
    }

    private static void reply(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        // With sendResponseHeaders, -1 means no body, whereas 0 would mean a chunked body of
        // unknown length.
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            exchange.getResponseBody().write(bytes);
        }
        // Closing the exchange ends the response; without it, the client would wait for more data.
        exchange.close();
    }

    @After
    public void stopServer() {
        // A delay of 0 stops the server at once rather than waiting for open exchanges.
        server.stop(0);
        TianShuAPI.getUserInfo().clear();
    }

    @Test
    public void anExpiredTokenIsRenewedAndTheRequestRepeated() throws Exception {
        TianShuAPI.login("a@b.com", "secret1", "Android", "c1", "app", "email", "1", null, 0, null, null, null);
        assertEquals("T1", TianShuAPI.getToken2());
        assertEquals("7", TianShuAPI.getUserInfo().getUserID());

        // The first attempt fails with code 105. The client renews the token through /update_token
        // and repeats the query with T2, leaving T2 as the current token.
        TianShuAPI.queryEmailStates(new String[]{"a@b.com"}, TianShuAPI.getToken2());

        assertEquals("T2", TianShuAPI.getToken2());
        // Four requests in this order: login, the failed query, the renewal with a one-day
        // lifetime, and the repeated query.
        assertTrue(requests.get(0).startsWith("/login2?user=a%40b.com&password="));
        assertTrue(requests.get(1).startsWith("/query_email_state?emails=a%40b.com&token=T1"));
        assertTrue(requests.get(2).startsWith("/update_token?token=T1&life_time=86400"));
        assertTrue(requests.get(3).startsWith("/query_email_state?emails=a%40b.com&token=T2"));
    }

    /** The sign-in's user info is read, and the log names its elements without the user's details. */
    @Test
    public void theUsersDetailsStayOutOfTheLog() throws Exception {
        List<String> logged = new CopyOnWriteArrayList<>();
        Logger appLogger = TianShuAPI.logger;
        // The capturing transport keeps only log messages and sends connections to the saved
        // transport, so the login still reaches the server.
        TianShuAPI.logger = new DefaultTransport() {
            @Override
            public void log(int level, String msg, Throwable t) {
                logged.add(msg);
            }

            @Override
            public HttpConnection openConnection(String url, int timeout, int type) throws IOException {
                return appLogger.openConnection(url, timeout, type);
            }
        };
        try {
            TianShuAPI.login("a@b.com", "secret1", "Android", "c1", "app", "email", "1", null, 0, null, null, null);
        } finally {
            // The app's transport is restored in finally, so a failed login cannot leave the
            // capturing one in place for later tests.
            TianShuAPI.logger = appLogger;
        }
        assertEquals("ann@profile.example", TianShuAPI.getUserInfo().getProfile().getEmail());
        // The element name must appear in the log, while the profile's mail and mobile values must
        // not.
        assertTrue(logged.toString(), logged.toString().contains("Email"));
        assertTrue(logged.toString(), !logged.toString().contains("ann@profile.example"));
        assertTrue(logged.toString(), !logged.toString().contains("13800000001"));
    }

    @Test
    public void thePushIdGoesUpWithTheDeviceId() throws Exception {
        TianShuAPI.setGcmId("7", "dev1", "reg1");

        // The device id goes up with the call, followed by a signature parameter.
        assertTrue(requests.toString(),
                requests.get(0).startsWith("/gcm?method=set_gcm&user_id=7&product=camcard&device_id=dev1&sig="));
    }

    @Test
    public void aRedirectIsFollowed() throws Exception {
        Logger appLogger = TianShuAPI.logger;
        // the app's transport leaves redirects to the client
        TianShuAPI.logger = new TianShuAdapter();
        TianShuAPI.getUserInfo().clear();
        // With "/moved" appended, the call goes to /moved/gcm and the server redirects it to /gcm.
        // The first recorded request is the redirect and the second is the followed one.
        TianShuAPI.getUserInfo().appendUAPI(base + "/moved");
        try {
            TianShuAPI.setGcmId("7", "dev1", "reg1");
        } finally {
            TianShuAPI.logger = appLogger;
            // HttpURLConnection.setFollowRedirects is JVM-wide, so it is reset to true for the
            // tests that run after this one.
            HttpURLConnection.setFollowRedirects(true);
        }
        assertTrue(requests.toString(), requests.get(1).startsWith("/gcm?method=set_gcm&user_id=7"));
    }

    @Test
    public void theVerifiedLoginCodesTokenIsReturned() throws Exception {
        // The server answers /verify_emailsms_vcode with T2 in X-IS-Token, and getToken3 returns
        // that value.
        assertEquals("T2", TianShuAPI.verifyLoginVcode("13800000000", "86", "1234", null,
                "Android", "c1", "app", "apn1").getToken3());
    }

    @Test
    public void serverErrorCodesBecomeTheirExceptions() {
        // Code 206 maps to LogInfoInvalidException. Code 202 carries the mail state 1 and the
        // bound account. Code 257 takes the first number of the semicolon-separated mobile list.
        // Code 509 reads the co-limit of 5.
        assertEquals(206, codeOf(LogInfoInvalidException.class, "206").getErrorCode());
        AccountAleradyRegisterException registered = codeOf(AccountAleradyRegisterException.class, "202");
        assertEquals(1, registered.getEmailState());
        assertEquals("old@b.com", registered.getBoundAccount());
        assertEquals("13800000000", codeOf(AccountAlreadyBoundedException.class, "257").getMobile());
        assertEquals(5, codeOf(UserLimitException.class, "509").getLimit());
        // Code 503 (no error header) and the unmapped code 101 both come back as the base
        // TianShuException with the numeric code.
        assertEquals(503, codeOf(TianShuException.class, "503").getErrorCode());
        assertEquals(101, codeOf(TianShuException.class, "101").getErrorCode());
    }

    /**
     * Sends a field query that the catch-all branch answers with the given code, and requires the
     * exact exception class, so a subclass would fail the check. fail throws, so the final return
     * is never reached.
     */
    private static <T extends TianShuException> T codeOf(Class<T> type, String code) {
        try {
            TianShuAPI.queryField("email", code);
        } catch (TianShuException e) {
            assertEquals(type, e.getClass());
            return type.cast(e);
        }
        fail("no error for " + code);
        return null;
    }
}
