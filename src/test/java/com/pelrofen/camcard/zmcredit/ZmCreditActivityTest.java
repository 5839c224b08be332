package com.pelrofen.camcard.zmcredit;

import static org.junit.Assert.assertEquals;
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

    private Intent intent() {
        return new Intent(RuntimeEnvironment.getApplication(), ZmCreditActivity.class)
                .putExtra("ZM_CAREDIT_CONTACT_NAME", "Ann Lee");
    }

    @Test
    public void certifiedAccountSeesNoCertifyButton() {
        BcrApplication app = (BcrApplication) RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("KEY_ZMXY_AUTH_STATUS" + app.getAccountKey(), true).commit();
        ZmCreditActivity activity = Robolectric.buildActivity(ZmCreditActivity.class, intent()).setup().get();
        assertEquals("Ann Lee", ((TextView) activity.findViewById(R.id.tv_name)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.btn_certify_zmxy).getVisibility());
    }

    @Test
    public void uncertifiedAccountOpensTheCertifyForm() {
        ZmCreditActivity activity = Robolectric.buildActivity(ZmCreditActivity.class, intent()).setup().get();
        View certify = activity.findViewById(R.id.btn_certify_zmxy);
        assertEquals(View.VISIBLE, certify.getVisibility());
        certify.performClick();
        assertEquals(ZmCreditCertifyActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
