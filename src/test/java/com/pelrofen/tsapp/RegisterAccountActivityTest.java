package com.pelrofen.tsapp;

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
        assertNotNull(email.getError());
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
}
