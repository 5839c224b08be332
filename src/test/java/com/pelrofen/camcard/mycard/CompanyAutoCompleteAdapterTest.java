/*
 * Tests CompanyAutoCompleteAdapter's row drawing on its own. An item is added, the adapter's
 * keyword field is set by hand, and getView's TextView text is read back as Spanned to check where
 * the first ForegroundColorSpan starts and ends and which color resource it uses.
 */
package com.pelrofen.camcard.mycard;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.pelrofen.BCRLite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CompanyAutoCompleteAdapterTest {

    /** A suggestion marks the typed company text in orange; a one-letter keyword marks nothing. */
    @Test
    public void suggestionMarksTheTypedText() {
        Context context = RuntimeEnvironment.getApplication();
        CompanyAutoCompleteAdapter adapter = new CompanyAutoCompleteAdapter(context, "company",
                new AutoCompleteTextView(context));
        adapter.add("xabc");

        // In "xabc" the keyword "ab" starts at index 1, so the span must cover [1,3): the two
        // typed letters and not the x or c.
        adapter.keyword = "ab";
        Spanned text = (Spanned) ((TextView) adapter.getView(0, null, null)).getText();
        ForegroundColorSpan span = text.getSpans(0, text.length(), ForegroundColorSpan.class)[0];
        assertEquals(1, text.getSpanStart(span));
        assertEquals(3, text.getSpanEnd(span));
        assertEquals(context.getResources().getColor(R.color.color_orange), span.getForegroundColor());

        // A one-letter keyword gives a span over the whole text [0,4) in gray instead of orange.
        adapter.keyword = "a";
        text = (Spanned) ((TextView) adapter.getView(0, null, null)).getText();
        span = text.getSpans(0, text.length(), ForegroundColorSpan.class)[0];
        assertEquals(0, text.getSpanStart(span));
        assertEquals(4, text.getSpanEnd(span));
        assertEquals(context.getResources().getColor(R.color.color_gray2), span.getForegroundColor());
    }
}
