/*
 * Supplies the index adapter with the activity's current section text. The field is read fresh on
 * each call, so the latest loader result shows through.
 */
package com.pelrofen.camcard.main.activitys;

import com.pelrofen.camcard.main.fragments.IndexAdapter;

class SelectGroupMembersSectionTitle implements IndexAdapter.SectionTextSource {

    private final SelectGroupMembersActivity activity;

    SelectGroupMembersSectionTitle(SelectGroupMembersActivity activity) {
        this.activity = activity;
    }

    @Override
    public CharSequence getText() {
        return activity.sectionText;
    }
}
