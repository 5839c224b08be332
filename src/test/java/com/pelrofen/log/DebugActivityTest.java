/*
 * Checks that checking the debug screen's on and off radio buttons sets LogAgent's private static
 * sLogLevel to LEVEL_INFO and LEVEL_NONE. The field is read by reflection after each click.
 */
package com.pelrofen.log;

import static org.junit.Assert.assertEquals;

import android.widget.RadioButton;

import com.pelrofen.BCRLite.R;
import com.pelrofen.logagent.LogAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DebugActivityTest {

    /** The debug screen turns LogAgent's own output on and off. */
    @Test
    public void switchesLogAgentOutput() throws Exception {
        // setup() runs the full lifecycle, so the radio buttons' listeners are attached before the
        // buttons are checked.
        DebugActivity activity = Robolectric.buildActivity(DebugActivity.class).setup().get();
        ((RadioButton) activity.findViewById(R.id.debug_log_on)).setChecked(true);
        assertEquals(LogAgent.LEVEL_INFO, level());
        ((RadioButton) activity.findViewById(R.id.debug_log_off)).setChecked(true);
        assertEquals(LogAgent.LEVEL_NONE, level());
    }

    /**
     * sLogLevel is private and static, so it is read by reflection with a null receiver.
     */
    private static int level() throws Exception {
        java.lang.reflect.Field f = LogAgent.class.getDeclaredField("sLogLevel");
        f.setAccessible(true);
        return f.getInt(null);
    }
}
