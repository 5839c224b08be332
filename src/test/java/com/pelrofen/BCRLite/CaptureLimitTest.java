/*
 * Exercises the application's capture limit and licence checks. The first test counts how often
 * isCaptureLimited lets a fresh install through before it shows the limit dialog, then follows
 * that dialog's negative button to the purchase pre-check screen. The second saves a licence the
 * engine does not verify and checks that the install stays on edition 0.
 */
package com.pelrofen.BCRLite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import pelrofen.com.payment.PreVerifyActivity;

/** The Lite edition captures a few cards a week until it is licensed; a made-up licence does not license it. */
@RunWith(RobolectricTestRunner.class)
public class CaptureLimitTest {

    @Test
    public void anUnlicensedInstallIsStoppedOnceItsWeeklyCapturesAreSpent() {
        CCApplication app = (CCApplication) RuntimeEnvironment.getApplication();
        assertTrue(CCApplication.isBaseEdition());
        assertEquals(0, app.getEdition());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // the first launch gives 20 captures; then the limit dialog offers a try or the purchase
        int allowed = 0;
        // Each call that returns false counts as one allowed capture; the bound of 100 ends the
        // loop if the limit never triggers, and the count check then fails.
        while (allowed < 100 && !app.isCaptureLimited(activity)) {
            allowed++;
        }
        assertEquals(20, allowed);

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(app.getString(R.string.c_global_msg_limited_title), shadowOf(dialog).getTitle().toString());
        // The click only posts its work, so the looper is idled before the started activity is
        // read.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PreVerifyActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aLicenceThatTheEngineDoesNotVerifyLeavesTheBaseEdition() {
        CCApplication app = (CCApplication) RuntimeEnvironment.getApplication();
        // A made-up identifier and key with edition 0 are saved; detectEdition must then find
        // nothing the engine accepts.
        app.saveLicense("000000000000000", "NOT-A-LICENCE", 0);
        app.detectEdition();
        assertTrue(CCApplication.isBaseEdition());
        assertEquals(0, app.getEdition());
    }
}
