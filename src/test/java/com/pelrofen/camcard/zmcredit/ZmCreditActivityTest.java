/*
 * Opens the credit certification activity for a contact named in the intent and checks two paths.
 * In the first, a per-account preference marks the account as certified and the certify button is
 * hidden. In the second, no such preference exists, so the button shows, and a click starts the
 * certify form. The form is then built from that started intent, and the test checks its title,
 * its input hints and its layout order.
 */
package com.pelrofen.camcard.zmcredit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.BcrApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The credit certification screen: certified accounts see no certify button, others can start it. */
@RunWith(RobolectricTestRunner.class)
public class ZmCreditActivityTest {

    /**
     * Both tests open the activity with this intent; the activity shows the name extra in tv_name.
     */
    private Intent intent() {
        return new Intent(RuntimeEnvironment.getApplication(), ZmCreditActivity.class)
                .putExtra("ZM_CAREDIT_CONTACT_NAME", "Ann Lee");
    }

    @Test
    public void certifiedAccountSeesNoCertifyButton() {
        BcrApplication app = (BcrApplication) RuntimeEnvironment.getApplication();
        // The certified flag is keyed by the account key appended to the constant prefix, so it
        // must be written for the application's current account and committed before the activity
        // is created and reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("KEY_ZMXY_AUTH_STATUS" + app.getAccountKey(), true).commit();
        ZmCreditActivity activity = Robolectric.buildActivity(ZmCreditActivity.class, intent()).setup().get();
        assertEquals("Ann Lee", ((TextView) activity.findViewById(R.id.tv_name)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.btn_certify_zmxy).getVisibility());
    }

    @Test
    public void uncertifiedAccountOpensTheCertifyForm() {
        // This test writes no certified flag, so the activity takes the uncertified path and shows
        // the certify button.
        ZmCreditActivity activity = Robolectric.buildActivity(ZmCreditActivity.class, intent()).setup().get();
        assertEquals(activity.getString(R.string.cc_zm_credit_authorization_label), activity.getSupportActionBar().getTitle().toString());
        View certify = activity.findViewById(R.id.btn_certify_zmxy);
        assertEquals(View.VISIBLE, certify.getVisibility());
        assertEquals(activity.getString(R.string.zm_about_what),
                ((TextView) activity.findViewById(R.id.tv_zmxy_about_what)).getText().toString());
        // Clicking the button only records a started intent under Robolectric; the test reads that
        // intent and checks which activity it targets.
        certify.performClick();
        Intent form = shadowOf(activity).getNextStartedActivity();
        assertEquals(ZmCreditCertifyActivity.class.getName(), form.getComponent().getClassName());

        // the form's name and ID boxes say what goes in them and stand above its Next button
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("KEY_ACCOUNT_NAME", "ann@example.com").commit();
        // The form is built from the exact intent the click produced, so any extras the credit
        // screen passed along reach it. The account name is stored just before this, in case the
        // form reads it.
        ZmCreditCertifyActivity certifyForm = Robolectric.buildActivity(ZmCreditCertifyActivity.class, form).setup().get();
        assertEquals(certifyForm.getString(R.string.zm_credit_verify), certifyForm.getSupportActionBar().getTitle().toString());
        assertEquals(certifyForm.getString(R.string.zm_real_name_hint),
                ((TextView) certifyForm.findViewById(R.id.et_real_name)).getHint().toString());
        assertEquals(certifyForm.getString(R.string.zm_id_card_hint),
                ((TextView) certifyForm.findViewById(R.id.et_id_card_num)).getHint().toString());
        // The ID box's bottom edge must not pass the Next button's top edge, meaning that the box
        // is laid out above the button.
        assertTrue(certifyForm.findViewById(R.id.et_id_card_num).getBottom() <= certifyForm.findViewById(R.id.btn_next_step).getTop());
    }
}
