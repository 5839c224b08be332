/*
 * Stores the trimmed search text on ContactSyncDetailActivity and runs its refreshTask again on a
 * new thread after each edit.
 */
package com.pelrofen.camcard.contactsync;

import android.text.Editable;
import android.text.TextWatcher;

/** Filters the contacts of a backup as the search text changes. */
class ContactSearchTextWatcher implements TextWatcher {
    final ContactSyncDetailActivity activity;

    ContactSearchTextWatcher(ContactSyncDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Set before the thread starts, so the refresh reads the new keyword; each edit starts its
        // own thread, so several refreshes can overlap.
        activity.searchKeyword = s.toString().trim();
        new Thread(activity.refreshTask).start();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
