/*
 * Opens NameOrderActivity with the type extra set to 2 and then 1, and checks that each type keeps
 * its own preference key. Display order hides the default row and saves 2 for first-last. Sort
 * order shows and marks the default row and saves 1 for last-first without touching the display
 * value.
 */
package com.pelrofen.camcard.settings;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

import com.pelrofen.BCRLite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The name order setting: sort order (type 1) offers a default, display order (type 2) does not. */
@RunWith(RobolectricTestRunner.class)
public class NameOrderActivityTest {

    /**
     * Both opens share the default shared preferences, so the second screen sees what the first
     * one wrote.
     */
    private static NameOrderActivity open(int type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NameOrderActivity.class);
        intent.putExtra("NAME_ORDER_ACTIVITY_TYPE", type);
        return Robolectric.buildActivity(NameOrderActivity.class, intent).setup().get();
    }

    @Test
    public void eachOrderTypeIsShownAndSavedUnderItsOwnKey() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

        NameOrderActivity display = open(2);
        assertEquals(View.GONE, display.findViewById(R.id.default_option).getVisibility());
        // nothing saved yet: last-first
        assertEquals(View.VISIBLE, display.lastFirstCheck.getVisibility());
        display.findViewById(R.id.first_last_option).performClick();
        assertEquals(2, prefs.getInt("KEY_NAME_DISPLAY_ORDER", -1));
        assertEquals(View.VISIBLE, display.firstLastCheck.getVisibility());
        assertEquals(View.GONE, display.lastFirstCheck.getVisibility());
        // the sort order keeps the default that the app start wrote
        assertEquals(0, prefs.getInt("KEY_NAME_SORT_ORDER", -1));

        NameOrderActivity sort = open(1);
        assertEquals(View.VISIBLE, sort.findViewById(R.id.default_option).getVisibility());
        assertEquals(View.VISIBLE, sort.defaultCheck.getVisibility());
        sort.findViewById(R.id.last_first_option).performClick();
        // The two reads show the screens are independent: the sort key moves from 0 to 1 while the
        // display key keeps the 2 saved earlier.
        assertEquals(1, prefs.getInt("KEY_NAME_SORT_ORDER", -1));
        assertEquals(2, prefs.getInt("KEY_NAME_DISPLAY_ORDER", -1));
    }
}
