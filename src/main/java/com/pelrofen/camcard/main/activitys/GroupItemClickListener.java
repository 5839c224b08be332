/*
 * Opens the members of the group whose row was tapped in the matched list of SearchGroupActivity.
 */
package com.pelrofen.camcard.main.activitys;

import android.view.View;
import android.widget.AdapterView;

class GroupItemClickListener implements AdapterView.OnItemClickListener {
    final SearchGroupActivity activity;

    GroupItemClickListener(SearchGroupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, View view, final int position, long id) {
        // Taps at or past matchedGroups.size() are ignored, so the get call never indexes out of
        // range.
        if (position < activity.matchedGroups.size()) {
            activity.openGroupMembers(activity.matchedGroups.get(position));
        }
    }
}
