/*
 * Keeps the remaining-characters label and the send menu item in step with the message box, using
 * a 250-character limit counted as Java string length.
 */
package com.pelrofen.camcard.privatemsg;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

import com.pelrofen.BCRLite.R;

class ContentTextWatcher implements TextWatcher {

    final SendPrivateMsgActivity hostActivity;

    ContentTextWatcher(SendPrivateMsgActivity hostActivity) {
        this.hostActivity = hostActivity;
    }

    @Override
    public void afterTextChanged(Editable s) {
        String content = s.toString();
        int length = 250 - content.length();
        // A non-negative remainder shows the count left in one colour; past the limit the label
        // switches colour and shows the overflow, e.g. 263 characters gives -13, reported as 13.
        if (length >= 0) {
            hostActivity.leftWordsText.setTextColor(hostActivity.getResources().getColor(R.color.color_A0A0A0));
            hostActivity.leftWordsText.setText(hostActivity.getString(R.string.cc_cm_16_input_left_words, length));
        } else {
            hostActivity.leftWordsText.setTextColor(hostActivity.getResources().getColor(R.color.color_fff26c4f));
            hostActivity.leftWordsText.setText(hostActivity.getResources().getQuantityString(R.plurals.cc_cm_16_input_words_has_reach_limit, -length, -length));
        }
        // The item is null until onCreateOptionsMenu runs, and that method applies the same rule
        // itself: enabled only for non-empty text of at most 250 characters.
        if (hostActivity.sendMenuItem != null) {
            hostActivity.sendMenuItem.setEnabled(!TextUtils.isEmpty(content) && length >= 0);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
