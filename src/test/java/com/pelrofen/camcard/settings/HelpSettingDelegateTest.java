/*
 * Checks that three help preferences each start a different screen. The helper open looks a
 * preference up by the string resource that holds its key and calls its click listener directly
 * rather than through the list. It returns the class name of the next intent the activity started.
 */
package com.pelrofen.camcard.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.preference.Preference;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.HelpActivity4New;
import com.pelrofen.camcard.ReportLogActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The help settings: FAQ opens the help screen, the tips entry the feedback screen, online help the web page. */
@RunWith(RobolectricTestRunner.class)
public class HelpSettingDelegateTest {

    private static String open(HelpSettingDelegate.HelpSettingActivity activity, int key) {
        Preference pref = activity.findPreference(activity.getString(key));
        pref.getOnPreferenceClickListener().onPreferenceClick(pref);
        // getNextStartedActivity takes the intent off the queue, so each call sees only the one
        // its own click started.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void eachHelpEntryOpensItsScreen() {
        HelpSettingDelegate.HelpSettingActivity activity =
                Robolectric.buildActivity(HelpSettingDelegate.HelpSettingActivity.class).setup().get();
        assertEquals(HelpActivity4New.class.getName(), open(activity, R.string.KEY_SETTING_HELP_FAQ));
        assertEquals(ReportLogActivity.class.getName(), open(activity, R.string.KEY_SETTING_HELP_TIPS));
        assertEquals("com.pelrofen.webview.WebViewActivity", open(activity, R.string.KEY_SETTING_HELP_HELP_ONLINE));
    }
}
