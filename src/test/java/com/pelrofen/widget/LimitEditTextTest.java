package com.pelrofen.widget;

import static org.junit.Assert.assertEquals;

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
}
