package com.pelrofen.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Canvas;
import android.graphics.Paint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LimitEditTextTest {

    /** Text past the maximum length is cut off. */
    @Test
    public void keepsToMaxLength() {
        LimitEditText edit = new LimitEditText(RuntimeEnvironment.getApplication());
        edit.setMaxLength(5);
        edit.setText("abcdefg");
        assertEquals("abcde", edit.getText().toString());
    }

    /** The room kept for the count is added once, however often single line is set. */
    @Test
    public void singleLinePaddingAddedOnce() {
        LimitEditText edit = new LimitEditText(RuntimeEnvironment.getApplication());
        int right = edit.getPaddingRight();
        edit.setSingleLine();
        edit.setSingleLine();
        assertEquals(right + 20, edit.getPaddingRight());
    }

    /** The count left is drawn inside the field, also where the field sits away from its parent's corner. */
    @Test
    public void countDrawnInsideFieldAtOffset() {
        LimitEditText edit = new LimitEditText(RuntimeEnvironment.getApplication());
        edit.setMaxLength(5);
        edit.layout(100, 200, 400, 300);
        final float[] at = new float[2];
        edit.draw(new Canvas() {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                at[0] = x;
                at[1] = y;
            }
        });
        assertTrue("x " + at[0], at[0] > 0 && at[0] < 300);
        assertTrue("y " + at[1], at[1] > 0 && at[1] < 100);
    }
}
