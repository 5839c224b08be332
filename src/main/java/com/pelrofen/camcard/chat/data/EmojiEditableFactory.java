/*
 * Creates the Editable behind an editing field. It copies the incoming text and puts an ImageSpan
 * over each emoji that EmojiSpanScanner recognizes, so the editor shows icons in place of those
 * characters.
 */
package com.pelrofen.camcard.chat.data;

import android.content.Context;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;

public class EmojiEditableFactory extends Editable.Factory {
    Context context;
    
    public EmojiEditableFactory(Context context) {
        this.context = context;
    }
    
    @Override
    public Editable newEditable(CharSequence source) {
        // Copies the source so the caller's text is not modified.
        SpannableStringBuilder spannableString = new SpannableStringBuilder(source);
        EmojiSpanScanner scanner = new EmojiSpanScanner(source.toString());
        int[] span = null;
        while ((span = scanner.nextEmojiSpan()) != null) {
            // span[0] is the drawable, and span[1] to span[2] the char range; exclusive edges keep
            // text typed beside an icon out of its span.
            spannableString.setSpan(new ImageSpan(context, span[0]), span[1], span[2], Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }
}
