/*
 * Handles the keyboard's search action: warns when a single-search company key is one character,
 * runs doSearch with force, then hides the keyboard.
 */
package com.pelrofen.camcard.search;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.pelrofen.util.PermissionRequester;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.Util;

class SearchEditorActionListener implements TextView.OnEditorActionListener {
    final AllSearchContentActivity activity;

    SearchEditorActionListener(AllSearchContentActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            if((activity.fromSingleSearch) && (activity.contentType == 2)) {
                if(activity.isKeywordTooShort(activity.searchInput.getText().toString())) {
                    // The toast is only a warning; doSearch still runs and treats the short key as
                    // empty input.
                    Util.showToast(activity, R.string.cc650_search_too_less_char_tips, false);
                }
            }
            activity.doSearch(activity.searchInput.getText().toString(), true);
            if(!activity.isFinishing()) {
                PermissionRequester.hideSoftInput(activity, activity.searchInput);
                activity.keyboardShown = false;
            }
        }
        // Returning false leaves the action unconsumed, so default editor handling still runs.
        return false;
    }
}
