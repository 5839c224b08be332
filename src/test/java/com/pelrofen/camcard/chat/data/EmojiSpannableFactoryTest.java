/*
 * Checks under Robolectric that EmojiSpannableFactory turns the first emoji of a mixed text into
 * one ImageSpan spread over both UTF-16 chars of its surrogate pair, while the second emoji gets
 * no span.
 */
package com.pelrofen.camcard.chat.data;

import static org.junit.Assert.assertEquals;

import android.text.Spannable;
import android.text.style.ImageSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EmojiSpannableFactoryTest {

    /** A chat text shows each known emoji as its picture, over both chars of the pair. */
    @Test
    public void showsEmojiAsPictures() {
        Spannable text = new EmojiSpannableFactory(RuntimeEnvironment.getApplication())
                .newSpannable("a" + new String(Character.toChars(0x1F60A)) + "b" + new String(Character.toChars(0x1F600)));
        ImageSpan[] spans = text.getSpans(0, text.length(), ImageSpan.class);
        assertEquals(1, spans.length);
        // Index 0 is "a", so the first pair takes chars 1 and 2 and the span's exclusive end is 3;
        // the second pair, at 4 and 5 after "b" at 3, is the one with no span.
        assertEquals(1, text.getSpanStart(spans[0]));
        assertEquals(3, text.getSpanEnd(spans[0]));
    }
}
