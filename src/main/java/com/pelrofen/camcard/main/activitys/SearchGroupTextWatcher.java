/*
 * Refilters the search screen's groups with the trimmed text after every change; the before and
 * after callbacks are empty.
 */
package com.pelrofen.camcard.main.activitys;

import android.text.Editable;
import android.text.TextWatcher;

class SearchGroupTextWatcher implements TextWatcher {
    final SearchGroupActivity activity;

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    SearchGroupTextWatcher(SearchGroupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Unlike the search-key path, the text is trimmed here.
        this.activity.filterGroups(s.toString().trim(), false);
    }
}
