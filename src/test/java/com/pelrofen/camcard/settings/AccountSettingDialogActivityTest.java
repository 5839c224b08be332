/*
 * Builds the account chooser screen and checks that its first account line, once pending
 * main-looper work has run, shows the local account label.
 */
package com.pelrofen.camcard.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.pelrofen.BCRLite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The account chooser opens embedded in its screen and lists the local account. */
@RunWith(RobolectricTestRunner.class)
public class AccountSettingDialogActivityTest {

    @Test
    public void theChooserListsTheLocalAccount() {
        AccountSettingDialogActivity activity = Robolectric.buildActivity(AccountSettingDialogActivity.class).setup().get();
        // Idling lets the work posted during setup fill the lines before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        TextView first = activity.findViewById(R.id.firstAccountLine);
        // The label comes from the string resource, so the check holds in any locale.
        assertEquals(activity.getString(R.string.local_account), first.getText().toString());
    }
}
