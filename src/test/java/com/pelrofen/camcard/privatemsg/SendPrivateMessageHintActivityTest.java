/*
 * Builds the private message hint screen through Robolectric and checks that its root view is laid
 * out at three fifths of the display height.
 */
package com.pelrofen.camcard.privatemsg;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.pelrofen.BCRLite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SendPrivateMessageHintActivityTest {

    /** The private message guide opens as a page three fifths of the screen high. */
    @Test
    public void opensTheGuideAtThreeFifthsOfTheScreen() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SendPrivateMessageHintActivity.class);
        SendPrivateMessageHintActivity activity = Robolectric.buildActivity(SendPrivateMessageHintActivity.class,
                intent).setup().get();
        // The expected height uses integer arithmetic with the multiplication first, so a
        // 1280-pixel screen gives 1280 * 3 / 5 = 768, whereas 3 / 5 on its own would be 0.
        int screen = activity.getResources().getDisplayMetrics().heightPixels;
        assertEquals(screen * 3 / 5, activity.findViewById(R.id.root).getLayoutParams().height);
    }
}
