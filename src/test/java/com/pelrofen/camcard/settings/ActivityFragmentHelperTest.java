/*
 * Checks how the settings delegate behaves for its two kinds of host. With no fragment, the
 * delegate loads preference XML into the hosting preference activity, finds keys there and shares
 * that activity's preference manager. With an androidx Fragment as host, adding or finding
 * preferences throws UnsupportedOperationException.
 */
package com.pelrofen.camcard.settings;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import androidx.fragment.app.Fragment;

import com.pelrofen.BCRLite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A settings delegate fills the preference screen that hosts it; an androidx fragment host is refused. */
@RunWith(RobolectricTestRunner.class)
public class ActivityFragmentHelperTest {

    @Test
    public void delegateFillsItsPreferenceScreenButNotAnAndroidxFragment() {
        CustomPreferenceActivity activity = Robolectric.buildActivity(CustomPreferenceActivity.class).setup().get();
        // An empty anonymous subclass with a null fragment, so the helper works on the activity's
        // own preference screen.
        ActivityFragmentHelper onScreen = new ActivityFragmentHelper(activity, null) {
        };
        onScreen.addPreferences(R.xml.help);
        // The help key is found only if the XML was added to the activity's screen.
        assertNotNull(onScreen.findPreference(activity.getString(R.string.KEY_SETTING_HELP_FAQ)));
        assertSame(activity.getPreferenceManager(), onScreen.getPreferenceManager());

        ActivityFragmentHelper onFragment = new ActivityFragmentHelper(activity, new Fragment()) {
        };
        // Both calls are refused up front, whatever resource or key they are given.
        assertThrows(UnsupportedOperationException.class, () -> onFragment.addPreferences(R.xml.help));
        assertThrows(UnsupportedOperationException.class, () -> onFragment.findPreference("facebook"));
    }
}
