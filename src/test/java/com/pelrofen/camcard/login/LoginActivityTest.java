/*
 * Drives LoginActivity under Robolectric through sign-up, password sign-in, password reset,
 * texted-code sign-in, the country chooser and the user id check. Each test first starts a local
 * HTTP server through LoginAccountActivityTest.startUserApi and gives it a handler that answers by
 * request path. The test then taps views and calls idleUntil until the next page's view appears.
 * It checks the recorded request lines in requests, which hold the path plus query string, and the
 * signed-in row in the Accounts table. Tear-down destroys the activity and passes the server, the
 * threads seen at construction and uid to LoginAccountActivityTest.stopAndSignOut.
 */
package com.pelrofen.camcard.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.entity.CountryCode;
import com.pelrofen.camcard.provider.CardContract;
import com.pelrofen.tsapp.LoginAccountActivityTest;
import com.pelrofen.view.verifyedittext.VerifyCodeView;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** Signing up from the me tab's login (LoginActivity): an unknown mail, a password, the mailed code, signed in. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    /**
     * The list is filled while the server handles requests and is streamed from the test thread,
     * and one handler also reads it. A copy-on-write list lets all of these iterate without a
     * ConcurrentModificationException.
     */
    private final List<String> requests = new CopyOnWriteArrayList<>();
    /**
     * A snapshot of the threads alive when the test instance was built, handed to stopAndSignOut
     * at tear-down.
     */
    private final Set<Thread> threadsBefore = Thread.getAllStackTraces().keySet();
    private HttpServer server;
    private ActivityController<LoginActivity> controller;
    /**
     * The user id that tear-down passes on. "8" matches the sign-up test, and tests that sign in
     * as user 9 overwrite it first.
     */
    private String uid = "8";

    @After
    public void tearDown() throws InterruptedException {
        // Every test opens the login through openLogin, so controller is set by the time tear-down
        // runs.
        controller.pause().stop().destroy();
        LoginAccountActivityTest.stopAndSignOut(server, threadsBefore, uid);
    }

    /**
     * Polls at most 500 times, sleeping 20 ms each round, which is about 10 seconds. The sleep
     * gives the server thread time, and idling the main looper runs the callbacks that background
     * work posted. On timeout it returns quietly, and the assertion that follows is what fails.
     */
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Opens the login as the me tab starts it. */
    private LoginActivity openLogin(Intent intent) {
        // visible() attaches the window, so the later isShown() checks can turn true.
        controller = Robolectric.buildActivity(LoginActivity.class, intent.putExtra("LoginAccountFragment.Login_from", 108)
                .putExtra("LoginAccountFragment.EXTRA_SHOW_REG_BTN", true)).setup().visible();
        return controller.get();
    }

    /** The user API's answer to a sign-in: the user's id and the test server as the user's API hosts. */
    private String signedIn(com.sun.net.httpserver.HttpExchange exchange, String userId) {
        // Both UAPI and SAPI point back at this server, so the calls that follow sign-in reach the
        // same handler. The token header comes with a 3600 expiry.
        String api = "http://127.0.0.1:" + server.getAddress().getPort();
        exchange.getResponseHeaders().add("X-IS-Token", "T1");
        exchange.getResponseHeaders().add("X-IS-Token-Expires", "3600");
        return "<UserInfo><UID>" + userId + "</UID><UAPI>" + api + "</UAPI><SAPI>" + api + "</SAPI></UserInfo>";
    }

    /** Taps the mobile login's country code (it starts at +86) and gives the chooser's list. */
    private static ListView openCountryChooser(LoginActivity login) throws InterruptedException {
        // The country code belongs to the mobile login page, so that page is opened before the
        // code is checked and tapped.
        login.findViewById(R.id.rl_login_mobile).performClick();
        assertEquals("+86", ((TextView) login.findViewById(R.id.tv_countrycode)).getText().toString());
        login.findViewById(R.id.tv_countrycode).performClick();
        // The chooser dialog appears after a posted step, so the test waits until it is showing
        // before taking its list.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return (ListView) ShadowDialog.getLatestDialog().findViewById(android.R.id.list);
    }

    /** The user API's error 201: no account under the queried mail or number. */
    private static String noSuchAccount(com.sun.net.httpserver.HttpExchange exchange) {
        // Error code 201 goes back with a 406 status. A length of -1 tells HttpExchange there is
        // no body.
        exchange.getResponseHeaders().add("X-IS-Error-Code", "201");
        try {
            exchange.sendResponseHeaders(406, -1);
        } catch (IOException e) {
            // The checked IOException is wrapped because the handler lambda cannot throw it.
            throw new RuntimeException(e);
        }
        exchange.close();
        // The exchange has already been answered and closed before null is returned.
        return null;
    }

    private static void assertSignedIn(String accountName, String userId) {
        // Only rows with account_state 1 under the given name count. With no such row, moveToFirst
        // is false and the test fails.
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(CardContract.Accounts.CONTENT_URI,
                new String[]{"account_uid"}, "account_name=? AND account_state=1", new String[]{accountName}, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(userId, c.getString(0));
        }
    }

    @Test
    public void anUnknownMailSignsUpWithThePasswordAndTheMailedCode() throws Exception {
        // The flag sits in an array so the handler lambda can change it. The first /query answers
        // 201, and once /reg_email has been seen, /query answers with the id "8".
        boolean[] registered = {false};
        server = LoginAccountActivityTest.startUserApi(requests, exchange -> {
            String path = exchange.getRequestURI().getPath();
            if (path.equals("/query") && !registered[0]) {
                // no account under the mail yet
                return noSuchAccount(exchange);
            } else if (path.equals("/query")) {
                return "8";
            } else if (path.equals("/reg_email")) {
                registered[0] = true;
            } else if (path.equals("/verify_email_vcode")) {
                exchange.getResponseHeaders().add("X-IS-Email-Token", "E1");
            } else if (path.equals("/login2")) {
                return signedIn(exchange, "8");
            }
            return null;
        });
        LoginActivity login = openLogin(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("EXTRA_NEED_SHARE_MY_CARD", true));
        ((EditText) login.findViewById(R.id.et_login_email)).setText("bo@example.com");
        login.findViewById(R.id.tv_login_next).performClick();
        // The set-password page is not inflated until /query answers, so findViewById stays null
        // until then.
        idleUntil(() -> login.findViewById(R.id.tv_set_password_sign_in) != null);
        assertEquals("bo@example.com", ((TextView) login.findViewById(R.id.tv_email_account)).getText().toString());

        ((EditText) login.findViewById(R.id.et_login_pwd)).setText("secret123x");
        login.findViewById(R.id.tv_set_password_sign_in).performClick();
        idleUntil(() -> login.findViewById(R.id.vc_verify) != null);
        // The mail goes out URL-encoded, so "@" becomes "%40".
        assertTrue(requests.toString(), requests.stream().anyMatch(r -> r.startsWith("/reg_email?email=bo%40example.com")));
        assertEquals("bo@example.com", ((TextView) login.findViewById(R.id.tv_verify_account)).getText().toString());
        // the support link waits until the code was sent again without arriving
        assertNotEquals(View.VISIBLE, login.findViewById(R.id.tv_verify_cannot_receive_code).getVisibility());

        ((VerifyCodeView) login.findViewById(R.id.vc_verify)).editText.setText("123456");
        // No tap follows the code: setting six digits is enough for the flow to verify, sign in
        // and finish.
        idleUntil(login::isFinishing);
        // The /verify_email_vcode answer carries the X-IS-Email-Token header, and the flow then
        // reaches /login2.
        assertTrue(requests.toString(), requests.stream().anyMatch(r -> r.startsWith("/verify_email_vcode?email=bo%40example.com&vcode=123456")));
        assertTrue(login.isFinishing());
        assertSignedIn("bo@example.com", "8");
    }

    @Test
    public void aKnownMailSignsInWithItsPassword() throws Exception {
        uid = "9";
        server = LoginAccountActivityTest.startUserApi(requests, exchange -> {
            String path = exchange.getRequestURI().getPath();
            if (path.equals("/query")) {
                return "9";
            } else if (path.equals("/login2")) {
                return signedIn(exchange, "9");
            }
            return null;
        });
        LoginActivity login = openLogin(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        ((EditText) login.findViewById(R.id.et_login_email)).setText("ann@example.com");
        login.findViewById(R.id.tv_login_next).performClick();
        // The button is polled with isShown() and not checked for null. It is already in the
        // layout and only becomes visible once /query returns an id.
        idleUntil(() -> login.findViewById(R.id.tv_login_sign_in).isShown());
        ((EditText) login.findViewById(R.id.et_login_pwd)).setText("secret123x");
        login.findViewById(R.id.tv_login_sign_in).performClick();
        idleUntil(login::isFinishing);
        // Only the prefix is matched, so the form in which the password is sent is left unchecked.
        assertTrue(requests.toString(), requests.stream().anyMatch(r -> r.startsWith("/login2?user=ann%40example.com&password=")));
        assertTrue(login.isFinishing());
        assertSignedIn("ann@example.com", "9");
    }

    /** The chooser's search finds a country by its name, or by its code, and its row sets the login's code. */
    @Test
    public void theCountryChooserFindsACountryByItsNameOrCode() throws Exception {
        // No request needs an answer here, so every path gets null.
        server = LoginAccountActivityTest.startUserApi(requests, exchange -> null);
        LoginActivity login = openLogin(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        ListView countries = openCountryChooser(login);
        EditText search = (EditText) ShadowDialog.getLatestDialog().findViewById(R.id.search_input_box);
        search.setText("germ");
        // The lower-case "germ" must find "Germany", so the name search ignores case.
        idleUntil(() -> countries.getCount() == 1);
        assertEquals("Germany", ((CountryCode) countries.getItemAtPosition(0)).getCountry());
        search.setText("");
        // The search is cleared and the full list awaited first, so the code search starts from
        // the whole list.
        idleUntil(() -> countries.getCount() > 1);
        search.setText("49");
        // The test also waits for exactly one child view, so getChildAt(0) below is the Germany
        // row.
        idleUntil(() -> countries.getCount() == 1 && countries.getChildCount() == 1);
        assertEquals("Germany", ((CountryCode) countries.getItemAtPosition(0)).getCountry());
        countries.performItemClick(countries.getChildAt(0), 0, 0);
        assertEquals("+49", ((TextView) login.findViewById(R.id.tv_countrycode)).getText().toString());
    }

    /**
     * A Polish number on a US phone, its country tapped in the chooser's whole list: Get code and, after the
     * countdown, Resend text it; the resent code signs in.
     */
    @Test
    public void aPhoneNumberSignsInWithTheTextedCode() throws Exception {
        uid = "9";
        server = LoginAccountActivityTest.startUserApi(requests, exchange -> {
            String path = exchange.getRequestURI().getPath();
            if (path.equals("/query")) {
                return "9";
            } else if (path.equals("/send_emailsms_with_verify")) {
                // The token is numbered by how many /send_emailsms_with_verify requests have been
                // recorded. The test expects VT1 from the first send and VT2 from the resend,
                // which holds because the current request is already counted.
                return "{\"vcode_token\":\"VT" + requests.stream().filter(r -> r.startsWith(path)).count()
                        + "\",\"account_flag\":\"1\"}";
            } else if (path.equals("/verify_vcode_login")) {
                // The answer's status, token, expiry and user_id "9" are what make the texted code
                // a sign-in.
                return "{\"ret\":0,\"status\":\"1\",\"token\":\"T1\",\"expire\":3600,\"user_id\":\"9\"}";
            }
            return null;
        });
        LoginActivity login = openLogin(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        ListView countries = openCountryChooser(login);
        int poland = 0;
        // A linear walk over the chooser's full list until the row named Poland.
        while (!"Poland".equals(((CountryCode) countries.getItemAtPosition(poland)).getCountry())) {
            poland++;
        }
        countries.setSelection(poland);
        // setSelection only scrolls the list. The test waits until the first visible row has moved
        // past 0, so Poland's row is among the child views.
        idleUntil(() -> countries.getFirstVisiblePosition() > 0);
        // A child index is the position minus the first visible position. For example, with Poland
        // at 170 and row 165 first on screen, child 5 is tapped.
        countries.performItemClick(countries.getChildAt(poland - countries.getFirstVisiblePosition()), poland, poland);
        assertEquals("+48", ((TextView) login.findViewById(R.id.tv_countrycode)).getText().toString());
        ((EditText) login.findViewById(R.id.et_register_mobile_number)).setText("512345678");
        login.findViewById(R.id.tv_login_next).performClick();
        idleUntil(() -> login.findViewById(R.id.vc_verify) != null);
        // The verify page shows the chosen code and the number joined by a space.
        assertEquals("+48 512345678", ((TextView) login.findViewById(R.id.tv_verify_account)).getText().toString());
        // in the app's language
        assertTrue(requests.toString(), requests.stream().anyMatch(r -> r.startsWith("/send_emailsms_with_verify?")
                && r.contains("&language=" + com.pelrofen.camcard.Util.getLocaleString() + "&area_code=48&")));
        // the countdown runs out (fast-forwarded from its last second) and Resend shows
        VerifyFragment verify = (VerifyFragment) login.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof VerifyFragment).findFirst().get();
        // With the countdown at 1, the polling below runs it down to zero, and the Resend view
        // appears.
        verify.countdownSeconds = 1;
        idleUntil(() -> login.findViewById(R.id.tv_verify_resend).isShown());
        login.findViewById(R.id.tv_verify_resend).performClick();
        // The test waits for both the second send request and the fragment's verifyToken turning
        // VT2, so the code entered next is checked against the resent token.
        idleUntil(() -> requests.stream().filter(r -> r.startsWith("/send_emailsms_with_verify?")).count() == 2
                && "VT2".equals(verify.verifyToken));
        assertTrue(requests.toString(), requests.stream().filter(r -> r.startsWith("/send_emailsms_with_verify?"))
                .allMatch(r -> r.contains("&account=512345678&") && r.contains("&area_code=48&")));
        ((VerifyCodeView) login.findViewById(R.id.vc_verify)).editText.setText("246810");
        // getNextStartedActivity takes the intent off the queue, so the lambda keeps the first one
        // it gets in a one-slot array.
        Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);
        assertTrue(requests.toString(), requests.stream().anyMatch(r ->
                r.startsWith("/verify_vcode_login?account=512345678&vcode=246810&area_code=48&vcode_token=VT2")));
        // signed in with no card of one's own yet, the user is asked to make one
        assertEquals(com.pelrofen.camcard.cardexchange.activitys.FastCreateMyCardActivity.class.getName(),
                next[0].getComponent().getClassName());
        // The account is stored under the national number, without the area code.
        assertSignedIn("512345678", "9");
    }

    @Test
    public void aForgottenPasswordIsResetByTheMailedCodeAndSignsIn() throws Exception {
        uid = "9";
        // The reset chain runs like this: R1 comes back as the /reset_password header and goes out
        // as the vcode_token of /verify_emailsms_vcode. That call's body R2 then goes out as the
        // sms_token of /set_password, and /login2 signs in.
        server = LoginAccountActivityTest.startUserApi(requests, exchange -> {
            String path = exchange.getRequestURI().getPath();
            if (path.equals("/query")) {
                return "9";
            } else if (path.equals("/reset_password")) {
                exchange.getResponseHeaders().add("X-IS-Email-Portal", "R1");
            } else if (path.equals("/verify_emailsms_vcode")) {
                return "R2";
            } else if (path.equals("/login2")) {
                return signedIn(exchange, "9");
            }
            return null;
        });
        LoginActivity login = openLogin(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        ((EditText) login.findViewById(R.id.et_login_email)).setText("ann@example.com");
        login.findViewById(R.id.tv_login_next).performClick();
        // The find-password link only shows once /query has named the mail as known.
        idleUntil(() -> login.findViewById(R.id.tv_find_pwd).isShown());
        // a known mail asks for its password, and offers to find it
        assertTrue(login.findViewById(R.id.et_login_pwd).isShown());
        login.findViewById(R.id.tv_find_pwd).performClick();
        idleUntil(() -> login.findViewById(R.id.tv_find_pwd_send) != null);
        // The find-password page is prefilled with the mail typed on the login page.
        assertEquals("ann@example.com", ((TextView) login.findViewById(R.id.et_find_pwd_email)).getText().toString());

        login.findViewById(R.id.tv_find_pwd_send).performClick();
        idleUntil(() -> login.findViewById(R.id.vc_verify) != null);
        assertTrue(requests.toString(), requests.stream().anyMatch(r -> r.startsWith("/reset_password?email=ann%40example.com")));
        assertEquals("ann@example.com", ((TextView) login.findViewById(R.id.tv_verify_account)).getText().toString());
        ((VerifyCodeView) login.findViewById(R.id.vc_verify)).editText.setText("654321");
        // A correct reset code leads on to the set-password page, not straight to sign-in.
        idleUntil(() -> login.findViewById(R.id.tv_set_password_sign_in) != null);
        assertTrue(requests.toString(), requests.stream().anyMatch(r -> r.startsWith(
                "/verify_emailsms_vcode?reason=reset_password&account=ann%40example.com&vcode=654321&vcode_token=R1")));

        ((EditText) login.findViewById(R.id.et_login_pwd)).setText("newsecret9");
        login.findViewById(R.id.tv_set_password_sign_in).performClick();
        idleUntil(login::isFinishing);
        // In this request the mail appears unencoded, unlike in /login2 just below.
        assertTrue(requests.toString(), requests.stream().anyMatch(r -> r.startsWith("/set_password?sms_token=R2&email=ann@example.com&new_pass=")));
        assertTrue(requests.toString(), requests.stream().anyMatch(r -> r.startsWith("/login2?user=ann%40example.com&password=")));
        assertTrue(login.isFinishing());
        assertSignedIn("ann@example.com", "9");
    }

    /** A number's texted token, not from a reset: the new password registers the number, which then signs in. */
    @Test
    public void aTextedNumberRegistersWithItsNewPasswordAndSignsIn() throws Exception {
        uid = "9";
        server = LoginAccountActivityTest.startUserApi(requests, exchange -> {
            String path = exchange.getRequestURI().getPath();
            // The handler has no case for /reg_mobile, so that request is only recorded and
            // answered as a path with no case.
            if (path.equals("/query")) {
                return "9";
            } else if (path.equals("/login2")) {
                return signedIn(exchange, "9");
            }
            return null;
        });
        LoginActivity login = openLogin(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        Bundle args = new Bundle();
        // The verify type, account and token are set by hand, so the set-password page opens as if
        // a number's texted code had just been checked.
        args.putInt("VERIFY_TYPE", 20);
        args.putString("account", "15123456788");
        args.putString("VERIFY_TOKEN", "S1");
        SetPasswordFragment setPassword = new SetPasswordFragment();
        setPassword.setArguments(args);
        // commitNow inflates the fragment right away, so its password field and button can be
        // found on the next line.
        login.getSupportFragmentManager().beginTransaction().replace(R.id.container, setPassword).commitNow();
        ((EditText) login.findViewById(R.id.et_login_pwd)).setText("newsecret9");
        login.findViewById(R.id.tv_set_password_sign_in).performClick();
        idleUntil(login::isFinishing);
        // The texted token S1 goes out as sms_token in the registration request.
        assertTrue(requests.toString(), requests.stream().anyMatch(r -> r.startsWith("/reg_mobile?sms_token=S1&password=")));
    }

    /** The user id check: the password's id token, once verified, gives the account's user id. */
    @Test
    public void theUserIdCheckGivesTheVerifiedUserId() throws Exception {
        server = LoginAccountActivityTest.startUserApi(requests, exchange -> {
            String path = exchange.getRequestURI().getPath();
            // /request_id_token answers IT1 and /verify_id_token answers the JSON with user_id
            // "9". Any other path gets null.
            return path.equals("/request_id_token") ? "IT1" : path.equals("/verify_id_token") ? "{\"user_id\":\"9\"}" : null;
        });
        // The activity is opened even though LoginHelper is called directly, which also gives
        // tear-down a controller to destroy.
        openLogin(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        Object[] result = new Object[2];
        LoginHelper.runInBackground((code, data) -> {
            // The data is stored before the code, because the poll below waits on result[0]. Once
            // the code is seen, the data is already in place.
            result[1] = data;
            result[0] = code;
        }, "KEY", "DEV", "ann@example.com", "secret123x");
        idleUntil(() -> result[0] != null);
        // A code of 0 together with the verified id "9" is the success case.
        assertEquals(0, result[0]);
        assertEquals("9", result[1]);
    }

    /** Mobile, Germany chosen from the country list, the number, Log in with password, Forgot password? */
    private LoginActivity forgotPasswordOfGermanNumber(String number) throws InterruptedException {
        LoginActivity login = openLogin(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        ListView countries = openCountryChooser(login);
        for (int i = 0; i < countries.getCount(); i++) {
            if ("49".equals(((CountryCode) countries.getItemAtPosition(i)).getCode())) {
                // Rows are clicked by position with a null view, so the Germany row never has to
                // be scrolled on screen.
                countries.performItemClick(null, i, i);
            }
        }
        ((EditText) login.findViewById(R.id.et_register_mobile_number)).setText(number);
        // The tap switches to password login, where the Forgot password link is.
        login.findViewById(R.id.tv_login_pwd).performClick();
        // Earlier toasts are cleared, so the unknown-number test only sees the toast that comes
        // from the next tap.
        ShadowToast.reset();
        // This tap looks the number up with /query. A known number opens the find-password page,
        // and an unknown one gets a toast.
        login.findViewById(R.id.tv_find_pwd).performClick();
        return login;
    }

    @Test
    public void aKnownPhoneNumberGetsItsResetCodeAndTheCodePage() throws Exception {
        server = LoginAccountActivityTest.startUserApi(requests, exchange ->
                exchange.getRequestURI().getPath().equals("/query") ? "9" : null);
        LoginActivity login = forgotPasswordOfGermanNumber("15123456788");
        idleUntil(() -> login.findViewById(R.id.tv_find_pwd_send) != null);
        // The find-password page keeps the +49 chosen on the login page.
        assertEquals("+49", ((TextView) login.findViewById(R.id.tv_countrycode)).getText().toString());
        login.findViewById(R.id.tv_find_pwd_send).performClick();
        idleUntil(() -> login.findViewById(R.id.vc_verify) != null);
        // The reset code is requested by SMS with the area code and national number as separate
        // parameters.
        assertTrue(requests.toString(), requests.stream().anyMatch(r ->
                r.startsWith("/send_sms_vcode?area_code=49&mobile=15123456788&reason=reset_password&")));
        assertEquals("+49 15123456788", ((TextView) login.findViewById(R.id.tv_verify_account)).getText().toString());
    }

    @Test
    public void anUnknownPhoneNumberIsToldItIsNotRegistered() throws Exception {
        // The method reference answers every request with error 201, so the number's lookup finds
        // no account.
        server = LoginAccountActivityTest.startUserApi(requests, LoginActivityTest::noSuchAccount);
        LoginActivity login = forgotPasswordOfGermanNumber("15123456700");
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("This account is not registered", ShadowToast.getTextOfLatestToast());
        // The find-password page never opens, so its send button is absent.
        assertNull(login.findViewById(R.id.tv_find_pwd_send));
    }

    /** Signed out, with a local group but no cards: a sign-in first asks, and waits for the answer. */
    @Test
    public void aSignInWithALocalGroupAsksFirst() throws Exception {
        server = LoginAccountActivityTest.startUserApi(requests, exchange -> "/query".equals(exchange.getRequestURI().getPath()) ? "9" : null);
        android.content.ContentValues group = new android.content.ContentValues();
        group.put("group_name", "Clients");
        // One local group row, inserted while signed out and with no cards, is the condition under
        // which the sign-in asks first.
        RuntimeEnvironment.getApplication().getContentResolver().insert(
                com.pelrofen.camcard.provider.ProviderSyncHelper.GroupsColumns.CONTENT_URI, group);
        LoginActivity login = openLogin(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        ((EditText) login.findViewById(R.id.et_login_email)).setText("ann@example.com");
        login.findViewById(R.id.tv_login_next).performClick();
        idleUntil(() -> login.findViewById(R.id.tv_login_sign_in).isShown());
        ((EditText) login.findViewById(R.id.et_login_pwd)).setText("secret123x");
        login.findViewById(R.id.tv_login_sign_in).performClick();
        // The test waits for the confirmation dialog, not for the activity to finish.
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);
        // No /login2 has been sent yet, so the sign-in holds until the dialog is answered.
        assertTrue(requests.toString(), requests.stream().noneMatch(r -> r.startsWith("/login2")));
        // The dialog's message is the c_msg_login_firstly string formatted with the mail being
        // signed in.
        assertEquals(login.getString(R.string.c_msg_login_firstly, "ann@example.com"),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
    }
}
