/*
 * Builds ActionBarActivity, sets a TextView as its content and checks three things: the view lands
 * inside the ll_content frame, the title shows on the toolbar that the activity's toolbar field
 * holds, and the toolbar's navigation button finishes the activity.
 */
package com.pelrofen.actionbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.pelrofen.BCRLite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ActionBarActivityTest {

    /**
     * A screen's content goes under the toolbar, which is the action bar and shows the title, and
     * its up arrow closes the screen.
     */
    @Test
    public void contentUnderToolbarWithTitle() {
        // Only create runs at first, so setContentView and setTitle happen before the activity
        // starts, as they would inside onCreate.
        ActivityController<ActionBarActivity> controller = Robolectric.buildActivity(ActionBarActivity.class).create();
        ActionBarActivity activity = controller.get();
        TextView content = new TextView(activity);
        activity.setContentView(content);
        activity.setTitle("Cards");

        ViewGroup frame = activity.findViewById(R.id.ll_content);
        // The content becomes a child of the frame instead of replacing the whole layout, so the
        // toolbar stays in place.
        assertSame(content, frame.getChildAt(0));
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals("Cards", toolbar.getTitle().toString());
        assertSame(toolbar, activity.toolbar);
        // The remaining lifecycle steps and an idle looper let the toolbar lay out its navigation
        // button before it is clicked.
        controller.start().resume().visible();
        shadowOf(Looper.getMainLooper()).idle();
        // Every ImageButton child of the toolbar is clicked, which reaches the up arrow without
        // depending on its index.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertTrue(activity.isFinishing());
    }
}
