/*
 * Watches the failed-sync search field. It keeps the trimmed keyword and a search flag on the
 * activity. When the field is blank, including spaces only, it leaves search mode and calls
 * loadFailed(true). A non-empty keyword only updates that state here.
 */
package com.pelrofen.camcard.cloudsync;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

/** The search of the failed-sync list: an emptied field shows the whole list again. */
class FailSearchTextWatcher implements TextWatcher {
    final ThirdPartySyncedFailActivity activity;

    FailSearchTextWatcher(ThirdPartySyncedFailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void afterTextChanged(Editable s) {
        activity.searchKeyword = s.toString().trim();
        activity.searchMode = !TextUtils.isEmpty(activity.searchKeyword);
        if (!activity.searchMode) {
            activity.loadFailed(true);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
