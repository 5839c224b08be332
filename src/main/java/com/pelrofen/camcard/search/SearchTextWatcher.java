/*
 * Routes every edit of the search input into doSearch without force, so the 500 ms debounce
 * applies, and keeps the clear button in step with whether text exists.
 */
package com.pelrofen.camcard.search;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

class SearchTextWatcher implements TextWatcher {
    final AllSearchContentActivity activity;

    SearchTextWatcher(AllSearchContentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (TextUtils.isEmpty(s)) {

            // Clearing searchKey first means retyping an earlier key later counts as new text and
            // is searched again.
            activity.searchKey = null;
            activity.cleanButton.setVisibility(View.GONE);
        } else {
            activity.cleanButton.setVisibility(View.VISIBLE);
        }

        activity.doSearch(s, false);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }
}
