package com.pelrofen.camcard.cloudsync;

import android.text.Editable;
import android.text.TextWatcher;

/** Typing in the search of the synced cards searches at once; an empty text leaves the search. */
class SearchTextWatcher implements TextWatcher {
    final ThirdPartySyncedCardFragment fragment;

    SearchTextWatcher(ThirdPartySyncedCardFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void afterTextChanged(Editable s) {
        fragment.onSearchKeywordChanged(s.toString().trim(), false);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
