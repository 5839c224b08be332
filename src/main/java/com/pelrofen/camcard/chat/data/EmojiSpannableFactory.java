/*
 * Creates the read-only Spannable used for displaying text. It copies the text and covers each
 * emoji recognized by EmojiSpanScanner with an ImageSpan of its drawable.
 */
package com.pelrofen.camcard.chat.data;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

public class EmojiSpannableFactory extends Spannable.Factory {
    Context context;
    
    public EmojiSpannableFactory(Context context) {
        this.context = context;
    }
    
    @Override
    public Spannable newSpannable(CharSequence source) {
        SpannableString spannableString = new SpannableString(source);
        EmojiSpanScanner scanner = new EmojiSpanScanner(source.toString());
        int[] span = null;
        while ((span = scanner.nextEmojiSpan()) != null) {
            // Exclusive edges stop each icon span from growing if text is later inserted at its
            // ends.
            spannableString.setSpan(new ImageSpan(context, span[0]), span[1], span[2], Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }
}
