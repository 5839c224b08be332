package com.pelrofen.camcard;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Keeps a typed label usable in a card: drops the characters that separate vCard values
 * (; : , \ " and line breaks) and cuts the text at maxLength characters.
 */
public class InvalidCharFilterWatcher implements TextWatcher {

    static final String INVALID_CHARS = ";:,\\\"\r\n";

    private final int maxLength;

    public InvalidCharFilterWatcher(int maxLength) {
        this.maxLength = maxLength;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        for (int i = s.length() - 1; i >= 0; i--) {
            if (INVALID_CHARS.indexOf(s.charAt(i)) >= 0) {
                s.delete(i, i + 1);
            }
        }
        if (s.length() > maxLength) {
            s.delete(maxLength, s.length());
        }
    }
}
