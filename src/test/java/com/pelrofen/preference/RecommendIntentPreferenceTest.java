/*
 * Drives the recommend preference's dialog under Robolectric. The preference's click handler is
 * invoked to open the dialog, the close radio button is clicked, and the test checks the single
 * value passed to the change listener and that the dialog has gone.
 */
package com.pelrofen.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.preference.Preference;

import androidx.appcompat.app.AppCompatActivity;

import com.pelrofen.BCRLite.R;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RecommendIntentPreferenceTest {

    /** Choosing close in the dialog hands "close" to the change listener and closes the dialog. */
    @Test
    public void choiceGoesToChangeListener() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        RecommendIntentPreference pref = new RecommendIntentPreference(activity);
        final List<Object> values = new ArrayList<Object>();
        pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                values.add(newValue);
                return true;
            }
        });
        // Preference.onClick is not public, so reflection with setAccessible triggers it without
        // building a preference screen.
        Method onClick = Preference.class.getDeclaredMethod("onClick");
        onClick.setAccessible(true);
        onClick.invoke(pref);

        Dialog dialog = ShadowDialog.getLatestDialog();
        // The radio button lives in the dialog's window, not in the activity, hence the lookup
        // through getWindow.
        dialog.getWindow().findViewById(R.id.radioClose).performClick();
        assertEquals(1, values.size());
        assertEquals("close", values.get(0));
        assertFalse(dialog.isShowing());
    }
}
