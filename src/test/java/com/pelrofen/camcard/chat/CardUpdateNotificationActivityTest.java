/*
 * Robolectric test that the card update notice setting is written to the default shared
 * preferences when the screen pauses. The test picks an option and pauses, turns the switch off
 * and pauses, then opens a fresh screen to see the stored choice. Native graphics mode lets the
 * test check real layout positions.
 */
package com.pelrofen.camcard.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.view.View;

import androidx.appcompat.widget.SwitchCompat;

import com.pelrofen.BCRLite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CardUpdateNotificationActivityTest {

    /**
     * The stored key is KEY + null, which string concatenation makes KEY followed by "null".
     */
    private static final String KEY = "CARD_UPDATE_NOTIFICATION_STATE";

    /** The chosen source of card update notices, or off, is kept when the screen is left. */
    @Test
    public void keepsTheChoiceWhenLeft() {
        ActivityController<CardUpdateNotificationActivity> controller =
                Robolectric.buildActivity(CardUpdateNotificationActivity.class).setup();
        CardUpdateNotificationActivity activity = controller.get();
        // on the host's narrow screen the option's words end before its radio picture
        View words = ((android.view.ViewGroup) activity.findViewById(R.id.rl_exchanged_with_me)).getChildAt(0);
        // The option's text must have width and end at or before the radio icon's left edge, so
        // the two do not overlap.
        assertTrue(words.getRight() > 0 && words.getRight() <= activity.findViewById(R.id.iv_echanged_with_me).getLeft());
        activity.findViewById(R.id.rl_exchanged_with_me).performClick();
        controller.pause();
        // Tapping "exchanged with me" stores 1; -1 is only the default for a missing key.
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(activity).getInt(KEY + null, -1));

        controller.resume();
        ((SwitchCompat) activity.findViewById(R.id.btn_switch)).setChecked(false);
        // Turning the switch off hides the options, and the next pause stores 2.
        assertEquals(View.GONE, activity.findViewById(R.id.ll_content_display).getVisibility());
        controller.pause();
        assertEquals(2, PreferenceManager.getDefaultSharedPreferences(activity).getInt(KEY + null, -1));

        // Opened again, the screen shows the stored "off".
        CardUpdateNotificationActivity again = Robolectric.buildActivity(CardUpdateNotificationActivity.class)
                .setup().get();
        // A new screen reads the stored 2 and opens with the options hidden.
        assertEquals(View.GONE, again.findViewById(R.id.ll_content_display).getVisibility());
    }
}
