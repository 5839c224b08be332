/*
 * Builds a LimitHintEditText with a 30-character limit and checks the counter view's hint and the
 * limit callback as the text grows. The hint is empty for short text, shows the characters left
 * near the limit, and becomes a tip once the text is cut at the limit.
 */
package com.pelrofen.camcard.note;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.text.Editable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.note.views.LimitHintEditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LimitHintEditTextTest {

    @Test
    public void countsDownTheLastCharactersAndStopsAtTheLimit() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // maxTextLength 30 is given through an attribute set, as inflation from XML would give it.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.maxTextLength, "30").build();
        LimitHintEditText edit = new LimitHintEditText(activity, attrs);
        // A one-element array lets the anonymous listener count calls, since a captured local must
        // be effectively final.
        final int[] limitReached = new int[1];
        edit.setListener(new LimitHintEditText.TextChangeListener() {
            @Override
            public void onLimitReached(int overCount, int warnCount) {
                limitReached[0]++;
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        TextView counter = edit.findViewById(R.id.text);

        edit.setText("short");
        // Five characters of thirty leave no countdown, so the hint is empty.
        assertEquals("", counter.getHint().toString());

        edit.setText("12345678901234567890");
        // Twenty characters leave 30 - 20 = 10, shown as the hint, and the limit callback has not
        // fired.
        assertEquals("10", counter.getHint().toString());
        assertEquals(0, limitReached[0]);

        edit.setText("1234567890123456789012345678901234567890");
        // Forty characters are cut to the 30 allowed; the hint switches to the tip and
        // onLimitReached fires once.
        assertEquals(30, edit.getText().length());
        assertEquals(activity.getString(R.string.cc_cardbase_2_3_note_text_limit_tip),
                counter.getHint().toString());
        assertEquals(1, limitReached[0]);
    }
}
