/*
 * Drives the account box and the screens it opens against a local user API server that is started
 * before each test and answers by request path. Each test either reads the box's preference rows
 * or clicks through a flow, then checks the request strings collected in requests and what the box
 * shows afterwards. Screens are chained by hand: the test takes the next started intent, builds
 * that activity, and hands its result code and intent back with receiveResult. A step's result can
 * be handed back only after that step has finished. Replies from the server arrive on other
 * threads, so await sleeps and idles the main looper until a condition holds.
 */
package com.pelrofen.camcard.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.text.InputType;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;

import androidx.appcompat.app.AlertDialog;

import app.core.security.crypto.PasswordCrypto;
import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.provider.ProviderSyncHelper;
import com.pelrofen.tianshu.TianShuAPI;
import com.pelrofen.tsapp.ChangePasswordActivity;
import com.pelrofen.tsapp.LoginAccountActivityTest;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** The account box lists the bound mails from a local user API server and unbinds a secondary one. */
@RunWith(RobolectricTestRunner.class)
public class AccountBoxActivityTest {
    /**
     * The server for the current test, created in startServer and stopped in stopServer.
     */
    private HttpServer server;
    /**
     * The server thread appends to this list while the test thread streams over it, which a
     * copy-on-write list allows. Entries start with the path and query, so tests match them with
     * startsWith and contains.
     */
    private final List<String> requests = new CopyOnWriteArrayList<>();
    /**
     * Served for /get_user_info: a main mail and a list holding it plus one other mail. JUnit
     * builds a new instance for each test, so a test that assigns a phone account here changes
     * only its own replies.
     */
    private String accounts = "{\"main_email\":\"a@b.com\",\"emails\":[\"a@b.com\",\"c@d.com\"]}";

    @Before
    public void startServer() throws Exception {
        // The handler evaluates the chain for each request, so it reads accounts when the request
        // arrives, not when the server starts.
        server = LoginAccountActivityTest.startUserApi(requests, exchange -> {
            // getPath drops the query string, so each case matches whatever parameters are sent.
            String path = exchange.getRequestURI().getPath();
            // The mail-code send returns vcode_token V1, which the change-mail test expects echoed
            // as vcode_token. The mail-code verify returns R1, which the change-phone test expects
            // back as verify_token. The replace check always fails with a 500.
            return path.equals("/get_user_info") ? accounts
                    : path.equals("/oauth/query_third_bind") ? "[{\"third\":\"facebook\",\"bind\":1,\"email\":\"f@b.com\"}]"
                    : path.equals("/login2") ? login(exchange)
                    : path.equals("/check_is_bindable") ? "{\"ret\":0}"
                    : path.equals("/verify_sms_vcode") ? smsToken(exchange)
                    // no state for the mail yet
                    : path.equals("/query_email_state") ? "{\"emails\":{}}"
                    : path.equals("/send_emailsms_with_verify") ? "{\"vcode_token\":\"V1\"}"
                    : path.equals("/verify_emailsms_vcode") ? "R1"
                    : path.equals("/use_verify_token") ? "{\"ret\":0}"
                    : path.equals("/check_account_is_replaced") ? serverError(exchange)
                    : null;
        });
    }

    /**
     * Runs after every test, including failed ones.
     */
    @After
    public void stopServer() {
        // A delay of 0 stops the server without waiting for open exchanges.
        server.stop(0);
        // Clears the user info reached through the static getUserInfo, so a token set by one test
        // does not carry into the next.
        TianShuAPI.getUserInfo().clear();
    }

    /**
     * Answers /login2 as user 7 and sets a token T2 with an expiry of 3600 in the headers. UAPI
     * and SAPI both point back at this server, so later user and sync calls land here too. The
     * port is read per request, after the server has started.
     */
    private String login(com.sun.net.httpserver.HttpExchange exchange) {
        String api = "http://127.0.0.1:" + server.getAddress().getPort();
        exchange.getResponseHeaders().add("X-IS-Token", "T2");
        exchange.getResponseHeaders().add("X-IS-Token-Expires", "3600");
        return "<UserInfo><UID>7</UID><UAPI>" + api + "</UAPI><SAPI>" + api + "</SAPI></UserInfo>";
    }

    /**
     * The reply is only the header S1 with a null body. The phone-bind test expects S1 back as
     * sms_token in /bind_mobile.
     */
    private static String smsToken(com.sun.net.httpserver.HttpExchange exchange) {
        exchange.getResponseHeaders().add("X-IS-SMS-Token", "S1");
        return null;
    }

    /**
     * A length of -1 sends the 500 with no body. The exchange is closed here, and the checked
     * IOException is rethrown unchecked.
     */
    private static String serverError(com.sun.net.httpserver.HttpExchange exchange) {
        try {
            exchange.sendResponseHeaders(500, -1);
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
        exchange.close();
        return null;
    }

    /** Taps the box's row that shows the given preference. */
    private static void tapRow(AccountBoxActivity box, Preference preference) {
        // The root adapter holds every row in list order, category headers included, so the index
        // found is the list position to click. The preference must be on the screen for the loop
        // to stop.
        ListAdapter rows = box.getPreferenceScreen().getRootAdapter();
        int row = 0;
        while (rows.getItem(row) != preference) {
            row++;
        }
        // With a null view and an id of 0, this still fires the list's item click for that
        // position.
        box.getListView().performItemClick(null, row, 0);
    }

    /**
     * Polls for up to 1250 rounds of 20 ms, about 25 seconds. It returns quietly on timeout, so
     * callers assert after it. Each round idles the main looper so callbacks posted from worker
     * threads run.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void unbindingASecondaryMailTakesItOffTheBox() throws Exception {
        AccountBoxActivity box = Robolectric.buildActivity(AccountBoxActivity.class,
                new Intent().putExtra("account", "a@b.com")).setup().get();
        // The category of bound mails and phones other than the main one.
        PreferenceCategory bound = (PreferenceCategory) box.findPreference("setting_binded_email_or_phone_list");
        assertEquals("Bound emails and phones", bound.getTitle().toString());
        // Of the served mails, only the one that is not the main mail lands here, so one row is
        // expected.
        await(() -> bound.getPreferenceCount() == 1);
        assertEquals(1, bound.getPreferenceCount());

        // tap the secondary mail's row
        ListAdapter rows = box.getPreferenceScreen().getRootAdapter();
        int row = 0;
        while (rows.getItem(row) != bound.getPreference(0)) {
            row++;
        }
        box.getListView().performItemClick(null, row, 0);
        // Robolectric only records the started intent; the test builds the info screen from it
        // itself.
        Intent open = shadowOf(box).getNextStartedActivity();
        assertEquals(AccountBindInfoAcitivty.class.getName(), open.getComponent().getClassName());

        // the info screen asks for the password and unbinds the mail on the server
        Activity info = Robolectric.buildActivity(AccountBindInfoAcitivty.class, open).setup().get();
        // The unbind button opens a dialog with a password field; the latest dialog is that one.
        info.findViewById(R.id.accountbindinfo_unbind).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.unbind_account_pwd)).setText("secret123");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The info screen finishes once the unbind request has been answered.
        await(info::isFinishing);
        // The mail is URL-encoded, so @ appears as %40. The password value itself is not checked.
        assertTrue(requests.toString(), requests.stream().anyMatch(r ->
                r.startsWith("/unbind_account?") && r.contains("&account=c%40d.com&type=email&password=")));

        // its answer takes the row off the box
        shadowOf(box).receiveResult(open, shadowOf(info).getResultCode(), shadowOf(info).getResultIntent());
        // receiveResult delivers the result at once, so the row count can be read straight after.
        assertEquals(0, bound.getPreferenceCount());
    }

    @Test
    public void theBoundFacebookAccountIsAskedForOnceAndShown() throws Exception {
        AccountBoxActivity box = Robolectric.buildActivity(AccountBoxActivity.class,
                new Intent().putExtra("account", "a@b.com")).setup().get();
        Preference facebook = box.findPreference("setting_account_sync_facebook");
        // The expected summary is the resource text filled with the mail from the served
        // third-party reply.
        String bound = box.getString(R.string.cc_third_binded_account, "f@b.com");
        await(() -> bound.contentEquals(facebook.getSummary()));

        assertEquals(bound, facebook.getSummary().toString());
        // Exactly one third-party query is sent, even though setup takes the box through several
        // lifecycle steps.
        assertEquals(requests.toString(), 1, requests.stream().filter(r -> r.startsWith("/oauth/query_third_bind?")).count());
    }

    /** The account box's Change password row opens the change password screen, whose fields take passwords. */
    @Test
    public void changePasswordRowOpensItsScreenThatChangesThePassword() throws Exception {
        AccountBoxActivity box = Robolectric.buildActivity(AccountBoxActivity.class,
                new Intent().putExtra("account", "a@b.com")).setup().get();
        PreferenceCategory main = (PreferenceCategory) box.findPreference("setting_main_email_and_phone_list");
        // Waiting for the main rows makes sure the server's account reply has been applied before
        // the rows are searched.
        await(() -> main.getPreferenceCount() > 0);
        Preference change = box.findPreference("setting_change_password");
        ListAdapter rows = box.getPreferenceScreen().getRootAdapter();
        int row = 0;
        while (rows.getItem(row) != change) {
            row++;
        }
        box.getListView().performItemClick(null, row, 0);
        Intent open = shadowOf(box).getNextStartedActivity();
        assertEquals(ChangePasswordActivity.class.getName(), open.getComponent().getClassName());

        Activity screen = Robolectric.buildActivity(ChangePasswordActivity.class, open).setup().get();
        EditText old = screen.findViewById(R.id.box_old_pwd);
        // Plain text with the password variation, so the field takes a masked password.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, old.getInputType());
        assertEquals(screen.getString(R.string.input_old_pwd_hint), old.getHint().toString());

        // signed in with a@b.com, whose password the phone keeps: a wrong old password is refused here, the right
        // one changes it on the server, signs in again with the new one and keeps it
        BcrApplication app = (BcrApplication) RuntimeEnvironment.getApplication();
        // Every stored account is set to state 0, then account 7 is inserted as the only one in
        // state 1, so loadCurrentAccount picks it. The finally block gives state 1 back to the
        // default account.
        ContentValues values = new ContentValues();
        values.put("account_state", 0);
        // A null selection updates every row of the accounts table.
        app.getContentResolver().update(ProviderSyncHelper.AccountsColumns.CONTENT_URI, values, null, null);
        values.put("account_uid", "7");
        values.put("account_name", "a@b.com");
        // The password is encrypted with the account name; the last check decrypts it with the
        // same name.
        values.put("account_pwd", PasswordCrypto.encrypt("a@b.com", "oldpass11"));
        values.put("account_state", 1);
        app.getContentResolver().insert(ProviderSyncHelper.AccountsColumns.CONTENT_URI, values);
        app.loadCurrentAccount();
        // Token T1 is set before the change; the re-login reply then brings T2.
        TianShuAPI.getUserInfo().setToken("T1", 3600);
        try {
            old.setText("wrongpass1");
            ((EditText) screen.findViewById(R.id.box_new_pwd)).setText("newpass22");
            // No id is used for the confirm control: it is the fourth child of the old-password
            // field's parent, so a change in that layout's child order breaks this lookup.
            View confirm = ((ViewGroup) old.getParent()).getChildAt(3);
            confirm.performClick();
            // The toast is read right after the click with no waiting, so the wrong old password
            // is refused before any request is awaited.
            assertEquals(screen.getString(R.string.c_msg_old_pwd_error), ShadowToast.getTextOfLatestToast());
            old.setText("oldpass11");
            confirm.performClick();
            await(screen::isFinishing);
            assertTrue(screen.isFinishing());
            assertEquals(screen.getString(R.string.c_changepwd_toast_success), ShadowToast.getTextOfLatestToast());
            assertTrue(requests.toString(), requests.stream().anyMatch(r -> r.startsWith("/modify_password2?old_pass=")));
            // After the change, the screen signs in again with the account name encoded as
            // a%40b.com.
            assertTrue(requests.toString(), requests.stream().anyMatch(r -> r.startsWith("/login2?user=a%40b.com&password=")));
            assertEquals("newpass22", PasswordCrypto.decrypt("a@b.com", app.getCurrentAccount().getPassword()));
        } finally {
            // Removes account 7 and makes the default account current again, whether or not the
            // assertions passed.
            app.getContentResolver().delete(ProviderSyncHelper.AccountsColumns.CONTENT_URI, "account_uid='7'", null);
            values = new ContentValues();
            values.put("account_state", 1);
            app.getContentResolver().update(ProviderSyncHelper.AccountsColumns.CONTENT_URI, values,
                    "account_uid='noaccount@default'", null);
            app.loadCurrentAccount();
        }
    }

    /** Log out that keeps the data leaves the account on the phone to sign in again (state 2), not cleared (0). */
    @Test
    public void logoutKeepingTheDataLeavesTheAccountToSignInAgain() throws Exception {
        // The same setup as the password test, but without a stored password.
        BcrApplication app = (BcrApplication) RuntimeEnvironment.getApplication();
        ContentValues values = new ContentValues();
        values.put("account_state", 0);
        app.getContentResolver().update(ProviderSyncHelper.AccountsColumns.CONTENT_URI, values, null, null);
        values.put("account_uid", "7");
        values.put("account_name", "a@b.com");
        values.put("account_state", 1);
        app.getContentResolver().insert(ProviderSyncHelper.AccountsColumns.CONTENT_URI, values);
        app.loadCurrentAccount();
        try {
            AccountBoxActivity box = Robolectric.buildActivity(AccountBoxActivity.class,
                    new Intent().putExtra("account", "a@b.com")).setup().get();
            tapRow(box, box.findPreference("setting_account_logout"));
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // The box finishes after the logout has been handled.
            await(box::isFinishing);
            try (android.database.Cursor c = app.getContentResolver().query(ProviderSyncHelper.AccountsColumns.CONTENT_URI,
                    new String[]{"account_state"}, "account_uid='7'", null, null)) {
                c.moveToFirst();
                // State 2 is the kept-for-sign-in state, not 0.
                assertEquals(2, c.getInt(0));
            }
        } finally {
            // Restores the default account as current, as in the password test.
            app.getContentResolver().delete(ProviderSyncHelper.AccountsColumns.CONTENT_URI, "account_uid='7'", null);
            values = new ContentValues();
            values.put("account_state", 1);
            app.getContentResolver().update(ProviderSyncHelper.AccountsColumns.CONTENT_URI, values,
                    "account_uid='noaccount@default'", null);
            app.loadCurrentAccount();
        }
    }

    /** A mail account binds a phone: the box's Bind now on the phone row, the texted code, the number in the box. */
    @Test
    public void aPhoneIsBoundByItsTextedCodeAndShowsInTheBox() throws Exception {
        AccountBoxActivity box = Robolectric.buildActivity(AccountBoxActivity.class,
                new Intent().putExtra("account", "a@b.com")).setup().get();
        PreferenceCategory main = (PreferenceCategory) box.findPreference("setting_main_email_and_phone_list");
        // The main category holds two rows, the phone row first and the mail row second, for both
        // the mail account and the phone account.
        await(() -> main.getPreferenceCount() == 2);
        tapRow(box, main.getPreference(0));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dialog button's work is posted; idling runs it so the verify screen's intent is
        // recorded.
        shadowOf(Looper.getMainLooper()).idle();
        Intent open = shadowOf(box).getNextStartedActivity();
        Activity verify = Robolectric.buildActivity(com.pelrofen.tsapp.VerifyCodeLoginActivity.class, open).setup().get();
        ((EditText) verify.findViewById(R.id.vcode_mobile)).setText("2015550123");
        verify.findViewById(R.id.vcode_get_code).performClick();
        // The handler has no case for /send_sms_vcode; the test waits only until the request was
        // sent.
        await(() -> requests.stream().anyMatch(r -> r.startsWith("/send_sms_vcode?")));
        ((EditText) verify.findViewById(R.id.vcode_code)).setText("4321");
        verify.findViewById(R.id.vcode_submit).performClick();
        await(verify::isFinishing);
        assertTrue(requests.toString(), requests.stream().anyMatch(r -> r.startsWith(
                "/verify_sms_vcode?area_code=1&mobile=2015550123&reason=bind_account&vcode=4321")));
        // S1 comes from the X-IS-SMS-Token header set by smsToken.
        assertTrue(requests.toString(), requests.stream().anyMatch(r -> r.startsWith("/bind_mobile?")
                && r.contains("&sms_token=S1&mobile=2015550123")));
        shadowOf(box).receiveResult(open, shadowOf(verify).getResultCode(), shadowOf(verify).getResultIntent());
        // The row is rendered against the box's list before its summary is read.
        main.getPreference(0).getView(null, box.getListView());
        assertEquals("2015550123", main.getPreference(0).getSummary());
    }

    /** A phone account binds a mail: the box's Bind now on the mail row, the mailed code, the mail in the box. */
    @Test
    public void aMailIsBoundByItsMailedCodeAndShowsInTheBox() throws Exception {
        // A phone account with no mail, so the second main row offers to bind one.
        accounts = "{\"main_mobile\":\"2015550123\",\"mobiles\":[\"2015550123\"]}";
        AccountBoxActivity box = Robolectric.buildActivity(AccountBoxActivity.class,
                new Intent().putExtra("account", "2015550123")).setup().get();
        PreferenceCategory main = (PreferenceCategory) box.findPreference("setting_main_email_and_phone_list");
        await(() -> main.getPreferenceCount() == 2);
        tapRow(box, main.getPreference(1));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent open = shadowOf(box).getNextStartedActivity();
        Activity bind = Robolectric.buildActivity(com.pelrofen.camcard.mycard.BindNewAccountActivity.class, open).setup().get();
        ((EditText) bind.findViewById(R.id.bindnewaccount_email)).setText("e@f.com");
        bind.findViewById(R.id.bindnewaccount_start_bind).performClick();
        await(bind::isFinishing);
        assertTrue(requests.toString(), requests.stream().anyMatch(r -> r.startsWith("/send_bind_email?") && r.contains("&email=e%40f.com")));
        // Handing the bind screen's result to the box makes the box start the code screen, which
        // is read next.
        shadowOf(box).receiveResult(open, shadowOf(bind).getResultCode(), shadowOf(bind).getResultIntent());
        Intent check = shadowOf(box).getNextStartedActivity();
        Activity code = Robolectric.buildActivity(com.pelrofen.camcard.mycard.CheckBindEmailAccountActivity.class, check).setup().get();
        // the page asks for the mail's state every five seconds, not over and over
        Thread.sleep(1000);
        // At most one state query within the first second, for any the page sends when it opens.
        assertTrue(requests.toString(), requests.stream().filter(r -> r.startsWith("/query_email_state?")).count() <= 1);
        ((EditText) code.findViewById(R.id.vcode_edittext)).setText("5678");
        code.findViewById(R.id.activate_btn).performClick();
        await(code::isFinishing);
        assertTrue(requests.toString(), requests.stream().anyMatch(r -> r.startsWith("/verify_email_vcode?email=e%40f.com&vcode=5678")));
        shadowOf(box).receiveResult(check, shadowOf(code).getResultCode(), shadowOf(code).getResultIntent());
        main.getPreference(1).getView(null, box.getListView());
        assertEquals("e@f.com", main.getPreference(1).getSummary());
    }

    /** A phone account changes its number: the number's row, Change, the new number's texted code, the new number in the box. */
    @Test
    public void theAccountsPhoneIsChangedByTheNewNumbersTextedCode() throws Exception {
        accounts = "{\"main_mobile\":\"2015550123\",\"mobiles\":[\"2015550123\"]}";
        AccountBoxActivity box = Robolectric.buildActivity(AccountBoxActivity.class,
                new Intent().putExtra("account", "2015550123")).setup().get();
        PreferenceCategory main = (PreferenceCategory) box.findPreference("setting_main_email_and_phone_list");
        await(() -> main.getPreferenceCount() == 2);
        // On a phone account the phone row opens the info screen straight away, with no dialog.
        tapRow(box, main.getPreference(0));
        Intent open = shadowOf(box).getNextStartedActivity();
        Activity info = Robolectric.buildActivity(AccountBindInfoAcitivty.class, open).setup().get();
        info.findViewById(R.id.accountbindinfo_change).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent change = shadowOf(info).getNextStartedActivity();
        Activity verify = Robolectric.buildActivity(com.pelrofen.tsapp.VerifyCodeLoginActivity.class, change).setup().get();
        assertEquals("Change phone", verify.getTitle().toString());
        ((EditText) verify.findViewById(R.id.vcode_mobile)).setText("2015550124");
        verify.findViewById(R.id.vcode_get_code).performClick();
        // The server answers this send with vcode_token V1.
        await(() -> requests.stream().anyMatch(r -> r.startsWith("/send_emailsms_with_verify?type=change_account&account=2015550124")));
        // Idling lets the send's reply be handled on the main thread before the code is submitted.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) verify.findViewById(R.id.vcode_code)).setText("1357");
        verify.findViewById(R.id.vcode_submit).performClick();
        await(verify::isFinishing);
        // R1 is the body the server returns for /verify_emailsms_vcode.
        assertTrue(requests.toString(), requests.stream().anyMatch(r -> r.startsWith("/use_verify_token?type=change_account&verify_token=R1")));
        shadowOf(info).receiveResult(change, shadowOf(verify).getResultCode(), shadowOf(verify).getResultIntent());
        // The info screen finishes as soon as it receives the verify screen's result, and its own
        // result then goes to the box.
        assertTrue(info.isFinishing());
        shadowOf(box).receiveResult(open, shadowOf(info).getResultCode(), shadowOf(info).getResultIntent());
        main.getPreference(0).getView(null, box.getListView());
        assertEquals("2015550124", main.getPreference(0).getSummary());
    }

    /** The account's mail is changed: the mail's row, Change, the new mail, its mailed code, the new mail in the box. */
    @Test
    public void theAccountsMailIsChangedByTheNewMailsCode() throws Exception {
        AccountBoxActivity box = Robolectric.buildActivity(AccountBoxActivity.class,
                new Intent().putExtra("account", "a@b.com")).setup().get();
        PreferenceCategory main = (PreferenceCategory) box.findPreference("setting_main_email_and_phone_list");
        await(() -> main.getPreferenceCount() == 2);
        tapRow(box, main.getPreference(1));
        Intent open = shadowOf(box).getNextStartedActivity();
        Activity info = Robolectric.buildActivity(AccountBindInfoAcitivty.class, open).setup().get();
        info.findViewById(R.id.accountbindinfo_change).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent change = shadowOf(info).getNextStartedActivity();
        Activity bind = Robolectric.buildActivity(com.pelrofen.camcard.mycard.BindNewAccountActivity.class, change).setup().get();
        ((EditText) bind.findViewById(R.id.bindnewaccount_email)).setText("g@h.com");
        bind.findViewById(R.id.bindnewaccount_start_bind).performClick();
        await(bind::isFinishing);
        // A mail change goes through the same send as a phone change, with account_type=email
        // added.
        assertTrue(requests.toString(), requests.stream().anyMatch(r -> r.startsWith(
                "/send_emailsms_with_verify?type=change_account&account=g%40h.com&account_type=email")));
        shadowOf(info).receiveResult(change, shadowOf(bind).getResultCode(), shadowOf(bind).getResultIntent());
        // The info screen, not the box, starts the code screen on the bind screen's result.
        Intent check = shadowOf(info).getNextStartedActivity();
        Activity code = Robolectric.buildActivity(com.pelrofen.camcard.mycard.CheckBindEmailAccountActivity.class, check).setup().get();
        assertEquals("Change email", code.getTitle().toString());
        // while the server fails, the page asks whether the mail was changed every five seconds, not over and over
        Thread.sleep(1000);
        // Every /check_account_is_replaced request gets a 500 from serverError.
        assertTrue(requests.toString(), requests.stream().filter(r -> r.startsWith("/check_account_is_replaced?")).count() <= 1);
        ((EditText) code.findViewById(R.id.vcode_edittext)).setText("8642");
        code.findViewById(R.id.activate_btn).performClick();
        await(code::isFinishing);
        // V1 is the vcode_token that the server returned for the earlier send.
        assertTrue(requests.toString(), requests.stream().anyMatch(r -> r.startsWith(
                "/verify_emailsms_vcode?reason=change_account_email&account=g%40h.com&vcode=8642&vcode_token=V1")));
        shadowOf(info).receiveResult(check, shadowOf(code).getResultCode(), shadowOf(code).getResultIntent());
        // The results go back in reverse order: the code screen to the info screen, then the info
        // screen to the box.
        shadowOf(box).receiveResult(open, shadowOf(info).getResultCode(), shadowOf(info).getResultIntent());
        main.getPreference(1).getView(null, box.getListView());
        assertEquals("g@h.com", main.getPreference(1).getSummary());
    }
}
