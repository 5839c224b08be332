/*
 * Runs a later start of the app end to end under Robolectric. Preferences are set before the
 * launcher is built, and permissions are granted by hand. The premium guide's result is then fed
 * back to the launcher, whose lock dialog must be answered before main starts. The shadows only
 * record started activities and dialogs, so each step is built and driven explicitly.
 */
package com.pelrofen.camcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.widget.CompoundButton;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.pelrofen.BCRLite.R;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class StartupLockTest {

    /** A later start of a user without premium: the premium guide opens with its free trial on; its skip leads to the card holder lock, then main. */
    @Test
    public void skippingThePremiumGuideAtStartAsksTheCardHolderPassword() {
        Application app = RuntimeEnvironment.getApplication();
        // The password is stored in the form Util.encodePassword produces, with the flag set to 1,
        // so the lock has a stored password to check "1234" against.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("setting_first_lauching_guide_VER", 12)
                .putString("cardHolder_Password", Util.encodePassword("1234", true))
                .putInt("encript_cardHolder_Password", 1).commit();
        // The flag is static and lives across tests in one process, so it is cleared here to let
        // the guide show.
        BcrApplication.vipGuideShown = false;
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, BcrFirstLaunchGuide.class);
        BcrFirstLaunchGuide launcher = Robolectric.buildActivity(BcrFirstLaunchGuide.class, launch).setup().get();
        String[] asked = shadowOf(launcher).getLastRequestedPermission().requestedPermissions;
        // The shadow does not answer a permission request by itself, so the asked permissions are
        // granted and the result is delivered by hand.
        shadowOf(app).grantPermissions(asked);
        int[] granted = new int[asked.length];
        java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        launcher.onRequestPermissionsResult(123, asked, granted);
        // Runs the main-thread messages that fall due within three seconds, so delayed steps after
        // the permission result run too.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);

        ShadowActivity.IntentForResult prompt = shadowOf(launcher).getNextStartedActivityForResult();
        assertEquals(GuideVipDescriptionActivity.class.getName(), prompt.intent.getComponent().getClassName());
        // Clears the record so later checks see only activities started from here on.
        shadowOf(app).clearNextStartedActivities();
        ActivityController<GuideVipDescriptionActivity> vipGuide =
                Robolectric.buildActivity(GuideVipDescriptionActivity.class, prompt.intent);
        // Marks the guide as started for result by the launcher.
        shadowOf(vipGuide.get()).setCallingActivity(launcher.getComponentName());
        // it opens on the trial product, so its free-trial switch is on
        assertTrue(((CompoundButton) vipGuide.setup().get().findViewById(R.id.sv_free)).isChecked());
        vipGuide.get().findViewById(R.id.iv_skip).performClick();
        // Skip starts nothing itself. The next step is left to the launcher, which receives the
        // guide's result code below.
        assertNull(shadowOf(vipGuide.get()).getNextStartedActivity());
        shadowOf(launcher).receiveResult(prompt.intent, shadowOf(vipGuide.get()).getResultCode(), null);

        AlertDialog lock = (AlertDialog) ShadowDialog.getLatestDialog();
        // While the lock is showing, main has not started yet.
        assertNull(shadowOf(launcher).getNextStartedActivity());
        ((EditText) lock.findViewById(R.id.unlock_pwd_box)).setText("1234");
        lock.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertNotNull(shadowOf(launcher).getNextStartedActivity());
    }
}
