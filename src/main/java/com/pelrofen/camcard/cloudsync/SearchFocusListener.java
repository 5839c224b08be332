/*
 * When the search field loses focus while empty or holding only spaces, the fragment gets an empty
 * keyword, which brings back the whole list.
 */
package com.pelrofen.camcard.cloudsync;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

/** Leaving the empty search field returns to the whole list. */
class SearchFocusListener implements View.OnFocusChangeListener {
    final ThirdPartySyncedCardFragment fragment;

    SearchFocusListener(ThirdPartySyncedCardFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus && TextUtils.isEmpty(((EditText) v).getText().toString().trim())) {
            fragment.onSearchKeywordChanged("", false);
        }
    }
}
