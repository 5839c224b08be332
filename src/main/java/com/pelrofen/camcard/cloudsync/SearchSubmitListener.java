/*
 * Passes the trimmed text to onSearchKeywordChanged with true, which marks a submit;
 * SearchTextWatcher passes false for plain typing.
 */
package com.pelrofen.camcard.cloudsync;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/** The search key of the keyboard submits the search text. */
class SearchSubmitListener implements TextView.OnEditorActionListener {
    final ThirdPartySyncedCardFragment fragment;

    SearchSubmitListener(ThirdPartySyncedCardFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Enter counts only on ACTION_DOWN, so one key press submits once; event is null for plain
        // IME actions.
        if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE
                || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                && event.getAction() == KeyEvent.ACTION_DOWN)) {
            fragment.onSearchKeywordChanged(v.getText().toString().trim(), true);
            // True consumes the action; any other action returns false and gets the default
            // handling.
            return true;
        }
        return false;
    }
}
