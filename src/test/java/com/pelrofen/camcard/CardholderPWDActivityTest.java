/*
 * Stores an encrypted password in the default preferences, then opens the password activity with a
 * contact id and reads the dialog it shows. The test checks that the hint and the show-password
 * label are right. A wrong password must leave the dialog up, start nothing and show the
 * unlock-failed toast. The right password must start the next activity with the same contact id
 * and finish the password screen.
 */
package com.pelrofen.camcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.pelrofen.BCRLite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CardholderPWDActivityTest {
    @Test
    public void onlyTheRightPasswordOpensTheNextScreen() {
        Application app = RuntimeEnvironment.getApplication();
        // initAppContext runs first, so Util has the application context when encryptPassword and
        // the activity use it.
        Util.initAppContext(app);
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("cardHolder_Password", Util.encryptPassword("1234", true)).commit();
        // Contact id 7 is passed in so the test can check later that it is carried to the next
        // screen.
        Intent reminder = new Intent(app, CardholderPWDActivity.class).putExtra("contact_id", 7L)
                .putExtra("intent_go_where", 0);
        CardholderPWDActivity activity = Robolectric.buildActivity(CardholderPWDActivity.class, reminder).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText input = dialog.findViewById(R.id.unlock_pwd_box);
        // the box and the check box say what they are for
        assertEquals(app.getString(R.string.c_hint_password), input.getHint().toString());
        assertEquals(app.getString(R.string.c_show_password), ((CheckBox) dialog.findViewById(R.id.unlockCheckBox)).getText().toString());

        input.setText("0000");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs any work the click posted before the results are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
        // the dialog stays for another try
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.unlock_failed), ShadowToast.getTextOfLatestToast());

        input.setText("1234");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        // getLongExtra with a default of 0 makes a missing extra fail the comparison rather than
        // throw.
        assertTrue(next.getLongExtra("contact_id", 0) == 7L);
        assertTrue(activity.isFinishing());
    }
}
