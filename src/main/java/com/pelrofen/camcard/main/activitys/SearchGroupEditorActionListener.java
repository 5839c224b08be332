/*
 * Filters the search screen's groups with the field's raw text when the IME search action fires,
 * then hides the soft keyboard.
 */
package com.pelrofen.camcard.main.activitys;

import android.view.KeyEvent;
import android.widget.TextView;

import app.util2.CommonUtils;

class SearchGroupEditorActionListener implements TextView.OnEditorActionListener {
    final SearchGroupActivity activity;

    SearchGroupEditorActionListener(SearchGroupActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // 3 is the IME search action
        if (3 == actionId) {
            this.activity.filterGroups(v.getEditableText().toString(), false);
            CommonUtils.hideSoftKeyboard(this.activity);
        }
        // Returning false lets the IME's default handling continue.
        return false;
    }
}
