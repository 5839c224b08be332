/*
 * Watches the find-password mail field and, each time the trimmed text ends in "@", swaps in an
 * adapter of suggested domains built from that text.
 */
package com.pelrofen.camcard.login;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ArrayAdapter;

import com.pelrofen.camcard.entity.EmailSuggestions;

/**
 * The mail field of the find-password screen: typing "@" offers the common mail domains for what
 * was typed.
 */
class EmailAutoCompleteWatcher implements TextWatcher {
    private final FindPasswordFragment fragment;

    EmailAutoCompleteWatcher(FindPasswordFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Trimming lets "a@ " still count as ending in "@", and the suggestions are built from
        // "a@".
        String text = s.toString().trim();
        // The activity check comes first because the adapter needs a context, and a detached
        // fragment has none; until the text ends in "@" again, the last adapter stays in place.
        if (text.endsWith("@") && fragment.getActivity() != null) {
            fragment.emailInput.setAdapter(new ArrayAdapter<String>(fragment.getActivity(),
                    android.R.layout.simple_list_item_1, EmailSuggestions.getSuggestions(text)));
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
