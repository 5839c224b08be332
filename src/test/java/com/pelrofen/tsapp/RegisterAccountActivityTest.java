/*
 * Checks the sign-up screen in Robolectric: rejected mail, phone and password input, the links in
 * the terms notice, and a full phone sign-up against a local user API server. The phone test
 * borrows LoginAccountActivityTest's helpers. startUserApi records requests and answers them by
 * path, and stopAndSignOut runs in a finally block, so account "8" and the server are cleaned up
 * even when an assertion fails.
 */
package com.pelrofen.tsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.pelrofen.BCRLite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Signing up checks the mail, the phone number and the password before anything is sent. */
@RunWith(RobolectricTestRunner.class)
public class RegisterAccountActivityTest {

    @Test
    public void badMailPhoneOrPasswordIsMarkedOnItsField() {
        RegisterAccountActivity activity = Robolectric.buildActivity(RegisterAccountActivity.class).setup().get();
        EditText email = activity.findViewById(R.id.register_email);
        EditText pwd = activity.findViewById(R.id.register_pwd);
        email.setText("not-a-mail");
        pwd.setText("secret123");
        activity.findViewById(R.id.send_btn).performClick();
        // The mail error lands on the mail field only; the valid password gets none, so each check
        // marks its own field.
        assertEquals("The email address is not valid", email.getError().toString());
        assertNull(pwd.getError());

        email.setText("a@b.com");
        // Now the mail passes, and a three-digit password is what gets rejected.
        pwd.setText("123");
        activity.findViewById(R.id.send_btn).performClick();
        assertNotNull(pwd.getError());

        EditText phone = activity.findViewById(R.id.register_mobile_number);
        EditText phonePwd = activity.findViewById(R.id.register_mobile_psw);
        // A two-digit number is refused on the phone form, which has its own send button; its
        // valid password stays unmarked.
        phone.setText("12");
        phonePwd.setText("secret123");
        activity.findViewById(R.id.send_validate_phone_btn).performClick();
        assertNotNull(phone.getError());
        assertNull(phonePwd.getError());
    }

    /** Sign-up's "Terms of Service" and "Privacy Policy" each open their page. */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void theTermsAndThePrivacyPolicyOpenTheirPages() {
        RegisterAccountActivity activity = Robolectric.buildActivity(RegisterAccountActivity.class).setup().get();
        android.widget.TextView tip = activity.findViewById(R.id.check_contracts_link);
        // The result is compared as a data string or null, so a tap that opens nothing fails on
        // the assertion rather than with an exception.
        android.content.Intent terms = com.pelrofen.camcard.chat.ChatsDetailFragmentTest.tapWords(activity, tip, "Terms of Service");
        assertEquals(activity.getString(R.string.url_term_of_service), terms == null ? null : terms.getDataString());
        android.content.Intent privacy = com.pelrofen.camcard.chat.ChatsDetailFragmentTest.tapWords(activity, tip, "Privacy Policy");
        assertEquals(activity.getString(R.string.url_privacy_policy), privacy == null ? null : privacy.getDataString());
    }

    /** Signing up by phone: Send code, the code page for the number, the texted code makes the account and signs it in. */
    @Test
    public void aPhoneNumberSignsUpWithTheTextedCode() throws Exception {
        java.util.List<String> requests = new java.util.concurrent.CopyOnWriteArrayList<>();
        // Snapshot taken before the server and the activity start their threads, for
        // stopAndSignOut to compare against.
        java.util.Set<Thread> threadsBefore = Thread.getAllStackTraces().keySet();
        // A one-element array lets the lambda read the server assigned after it. A local variable
        // captured by a lambda must be effectively final.
        com.sun.net.httpserver.HttpServer[] server = new com.sun.net.httpserver.HttpServer[1];
        // The try sits inside the lambda because Function cannot throw the checked IOException
        // from sendResponseHeaders; it is rethrown unchecked.
        server[0] = LoginAccountActivityTest.startUserApi(requests, exchange -> { try {
            String path = exchange.getRequestURI().getPath();
            // /query answers "8" once a /reg_mobile request has been recorded, so the number is
            // unknown before the account is made and found after.
            if (path.equals("/query") && requests.stream().anyMatch(r -> r.startsWith("/reg_mobile?"))) {
                return "8";
            } else if (path.equals("/query")) {
                // no account under the number yet
                exchange.getResponseHeaders().add("X-IS-Error-Code", "201");
                // This branch sends its own 406 status and closes the exchange itself.
                exchange.sendResponseHeaders(406, -1);
                exchange.close();
            } else if (path.equals("/send_sms_vcode")) {
                return "{\"reg_status\":0}";
            } else if (path.equals("/verify_sms_vcode")) {
                // The SMS token goes back in a header with no body, and the /reg_mobile request is
                // expected to carry it as sms_token=S1.
                exchange.getResponseHeaders().add("X-IS-SMS-Token", "S1");
            } else if (path.equals("/login2")) {
                String api = "http://127.0.0.1:" + server[0].getAddress().getPort();
                exchange.getResponseHeaders().add("X-IS-Token", "T1");
                exchange.getResponseHeaders().add("X-IS-Token-Expires", "3600");
                // UID 8 matches the uid that stopAndSignOut removes in the finally block.
                return "<UserInfo><UID>8</UID><UAPI>" + api + "</UAPI><SAPI>" + api + "</SAPI></UserInfo>";
            }
            } catch (java.io.IOException e) {
                throw new RuntimeException(e);
            }
            return null;
        });
        try {
            RegisterAccountActivity activity = Robolectric.buildActivity(RegisterAccountActivity.class).setup().get();
            // Switches the screen to the phone sign-up form.
            activity.findViewById(R.id.sign_up_by_other).performClick();
            ((EditText) activity.findViewById(R.id.register_mobile_number)).setText("2015550123");
            ((EditText) activity.findViewById(R.id.register_mobile_psw)).setText("secret123");
            activity.findViewById(R.id.send_validate_phone_btn).performClick();
            // Up to 500 rounds of 20 ms, about 10 seconds, while the main looper is idled, until
            // the code page is shown.
            for (int i = 0; i < 500 && !activity.findViewById(R.id.register_phone_2_layout).isShown(); i++) {
                Thread.sleep(20);
                org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
            }
            // The ten-digit number is sent with area_code 1, and the code page shows it as "+1
            // 2015550123".
            assertTrue(requests.toString(), requests.stream().anyMatch(r -> r.startsWith("/send_sms_vcode?area_code=1&mobile=2015550123&reason=register")));
            assertTrue(((android.widget.TextView) activity.findViewById(R.id.tv_send_phone)).getText().toString().endsWith("+1 2015550123"));
            ((EditText) activity.findViewById(R.id.register_validate_input)).setText("2468");
            activity.findViewById(R.id.regisiter_check_btn).performClick();
            android.content.Intent next = null;
            // Polls until the activity has started another one, which happens after the whole
            // chain of requests.
            for (int i = 0; i < 500 && next == null; i++) {
                Thread.sleep(20);
                org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
                next = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
            }
            // The chain runs verify, then /reg_mobile with S1, then /login2 with the number as the
            // user.
            assertTrue(requests.toString(), requests.stream().anyMatch(r -> r.startsWith("/reg_mobile?sms_token=S1&password=")));
            assertTrue(requests.toString(), requests.stream().anyMatch(r -> r.startsWith("/login2?user=2015550123&password=")));
            // signed in with no card of one's own yet, the user is asked to make one
            assertEquals(com.pelrofen.camcard.cardexchange.activitys.FastCreateMyCardActivity.class.getName(),
                    next.getComponent().getClassName());
        } finally {
            // Cleanup runs even when an assertion above fails.
            LoginAccountActivityTest.stopAndSignOut(server[0], threadsBefore, "8");
        }
    }
}
