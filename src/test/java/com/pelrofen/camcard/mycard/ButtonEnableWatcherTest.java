/*
 * Attaches a ButtonEnableWatcher to a bare EditText built on the Robolectric application, with no
 * activity, and reads the Button's enabled state after each setText.
 */
package com.pelrofen.camcard.mycard;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ButtonEnableWatcherTest {

    /** The bind screens' check button is enabled only while a code other than blanks is typed. */
    @Test
    public void enablesTheButtonForTypedText() {
        Button button = new Button(RuntimeEnvironment.getApplication());
        EditText input = new EditText(RuntimeEnvironment.getApplication());
        // The watcher is added before any text is set, so each setText below reaches it.
        input.addTextChangedListener(new ButtonEnableWatcher(button));
        input.setText("1234");
        assertTrue(button.isEnabled());
        // Three spaces turn the button off again even though it was enabled a moment before.
        input.setText("   ");
        assertFalse(button.isEnabled());
    }
}
