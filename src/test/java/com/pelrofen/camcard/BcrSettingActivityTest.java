/*
 * Opens the settings activity, shows its password dialog by id, and types the same password into
 * both boxes before pressing OK. It then checks that the default shared preferences hold the
 * password in the form CardUtils.encodePassword gives for it.
 */
package com.pelrofen.camcard;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.app.Dialog;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.pelrofen.BCRLite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BcrSettingActivityTest {
    @Test
    public void theSetPasswordDialogSavesTheCardHolderPassword() {
        Application app = RuntimeEnvironment.getApplication();
        BcrSettingActivity settings = Robolectric.buildActivity(BcrSettingActivity.class).setup().get();
        // as the password preference's click listener asks for it
        settings.showDialog(4);
        // ShadowDialog keeps the most recently shown dialog, which is the one showDialog just
        // opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.set_password_edit)).setText("1234");
        ((EditText) dialog.findViewById(R.id.set_password_confirm_edit)).setText("1234");
        dialog.findViewById(R.id.set_password_ok).performClick();
        // Comparing against the encoder's own output keeps the check independent of what the
        // encoded string looks like.
        assertEquals(CardUtils.encodePassword("1234", true),
                PreferenceManager.getDefaultSharedPreferences(app).getString("cardHolder_Password", null));
    }
}
