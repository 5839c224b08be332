/*
 * Trims the text past editText.maxLength after each change, then invalidates the view so it draws
 * again.
 */
package com.pelrofen.widget;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Keeps a LimitEditText within its maximum length and redraws the count of characters left.
 */
class LimitTextWatcher implements TextWatcher {

    final LimitEditText editText;

    LimitTextWatcher(LimitEditText editText) {
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        int max = editText.maxLength;
        // A negative maxLength means no limit. For example, with max 10 and a paste that makes 14
        // characters, characters 10 to 13 are deleted. That delete runs this watcher again, which
        // then finds 10 and only invalidates.
        if (max >= 0 && s.length() > max) {
            s.delete(max, s.length());
        }
        editText.invalidate();
    }
}
