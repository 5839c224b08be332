/*
 * Rewrites the remaining-character label after every text change; the other two callbacks do
 * nothing.
 */
package com.pelrofen.camcard.chat.views;

import android.text.Editable;
import android.text.TextWatcher;

import com.pelrofen.BCRLite.R;

/**
 * Shows how many characters are left in a {@link LeftInputEditText}.
 */
class LeftInputTextWatcher implements TextWatcher {

    final LeftInputEditText editText;

    LeftInputTextWatcher(LeftInputEditText editText) {
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Remaining is maxLength minus the current length, e.g. 20 − 7 = 13, formatted into the
        // word-limit string; the result is not clamped, so text longer than maxLength shows a
        // negative number.
        int worldSize = editText.maxLength - s.length();
        editText.countView.setText(
                editText.context.getString(R.string.cc_630_group_inputbox_worldlimit, worldSize));
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
