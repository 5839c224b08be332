package com.pelrofen.tsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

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
        assertEquals("The email address is not valid", email.getError().toString());
        assertNull(pwd.getError());

        email.setText("a@b.com");
        pwd.setText("123");
        activity.findViewById(R.id.send_btn).performClick();
        assertNotNull(pwd.getError());

        EditText phone = activity.findViewById(R.id.register_mobile_number);
        EditText phonePwd = activity.findViewById(R.id.register_mobile_psw);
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
        android.content.Intent terms = com.pelrofen.camcard.chat.ChatsDetailFragmentTest.tapWords(activity, tip, "Terms of Service");
        assertEquals(activity.getString(R.string.url_term_of_service), terms == null ? null : terms.getDataString());
        android.content.Intent privacy = com.pelrofen.camcard.chat.ChatsDetailFragmentTest.tapWords(activity, tip, "Privacy Policy");
        assertEquals(activity.getString(R.string.url_privacy_policy), privacy == null ? null : privacy.getDataString());
    }
}
