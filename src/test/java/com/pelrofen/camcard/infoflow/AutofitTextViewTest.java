/*
 * Builds an autofit text view from a hand-made attribute set with a 12px minimum and a given
 * size-to-fit flag. The view gets 40px text on one line, far wider than its 100 by 60 pixel
 * bounds. Measure and layout then run so fitting can apply. Each test reads the resulting size:
 * with fitting on it is expected at the minimum, and with it off it stays 40px.
 */
package com.pelrofen.camcard.infoflow;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.util.AttributeSet;
import android.view.View;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.infoflow.view.widgetautotext.AutofitTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The autofit text view shrinks a line that overflows its width, down to the minimum its attributes set. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AutofitTextViewTest {

    /**
     * The size is read only after both measure and layout, where fitting is expected to happen;
     * the class's native graphics mode gives text real widths to overflow.
     */
    private AutofitTextView laidOut(String sizeToFit) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.minTextSize, "12px")
                .addAttribute(R.attr.sizeToFit, sizeToFit)
                .build();
        AutofitTextView view = new AutofitTextView(activity, attrs);
        view.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, 40);
        view.setMaxLines(1);
        view.setText("A company name far too long for a narrow row of the list");
        view.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 100, 60);
        return view;
    }

    @Test
    public void overflowingTextShrinksToTheMinimum() {
        assertEquals(12f, laidOut("true").getTextSize(), 0.01f);
    }

    @Test
    public void sizeToFitOffKeepsTheSize() {
        assertEquals(40f, laidOut("false").getTextSize(), 0.01f);
    }
}
