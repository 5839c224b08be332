/*
 * Opens the chat notice settings screen and checks, through getNotifySetting and hasFlag, that
 * unchecking the sound switch clears flag 2 of the stored notice bits while flags 1 and 4 stay
 * set.
 */
package com.pelrofen.camcard.chat;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.appcompat.widget.SwitchCompat;

import com.pelrofen.BCRLite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NotifySettingFragmentTest {

    /** Turning the sound off in the chat notice settings is what the message service then reads. */
    @Test
    public void soundSwitchChangesTheNoticeFlags() {
        NotifySettingFragment.Activity activity = Robolectric.buildActivity(NotifySettingFragment.Activity.class)
                .setup().get();
        // Precondition: with nothing stored yet flag 2 is set, so the assertFalse below proves
        // that the switch cleared it, not that it was off from the start.
        assertTrue(NotifySettingFragment.hasFlag(NotifySettingFragment.getNotifySetting(activity), 2));

        ((SwitchCompat) activity.findViewById(R.id.switch_notify_sound)).setChecked(false);

        // The bits are read straight after setChecked with no looper idling in between, so the
        // switch must store the change synchronously.
        int settings = NotifySettingFragment.getNotifySetting(activity);
        assertFalse(NotifySettingFragment.hasFlag(settings, 2));
        assertTrue(NotifySettingFragment.hasFlag(settings, 4));
        assertTrue(NotifySettingFragment.hasFlag(settings, 1));
    }
}
