/*
 * Supplies the index adapter with whatever alphabet the cursor loader last stored on the activity,
 * read again on each call.
 */
package com.pelrofen.camcard.main.activitys;

import com.pelrofen.camcard.main.fragments.IndexAdapter;

class SelectGroupMembersIndexProvider implements IndexAdapter.SortTextProvider {
    final SelectGroupMembersActivity activity;

    SelectGroupMembersIndexProvider(SelectGroupMembersActivity activity) {
        this.activity = activity;
    }

    @Override
    public CharSequence getAlphabet() {
        return this.activity.alphabet;
    }
}
