/*
 * Refilters the activity's groups on every text change with the trimmed field text; the before and
 * after callbacks do nothing.
 */
package com.pelrofen.camcard.main.activitys;

import android.text.Editable;
import android.text.TextWatcher;

class ChooseSearchGroupTextWatcher implements TextWatcher {
    final ChooseSearchGroupActivity activity;

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    ChooseSearchGroupTextWatcher(ChooseSearchGroupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Because of the trim, whitespace-only input filters like an empty query, unlike the
        // search-key path, which passes the raw text.
        this.activity.filterGroups(s.toString().trim(), false);
    }
}
