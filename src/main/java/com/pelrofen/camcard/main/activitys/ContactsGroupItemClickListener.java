/*
 * Opens the member list of the tapped group, looking the item up through the adapter and skipping
 * positions whose item is null.
 */
package com.pelrofen.camcard.main.activitys;

import android.view.View;
import android.widget.AdapterView;

class ContactsGroupItemClickListener implements AdapterView.OnItemClickListener {
    final ContactsGroupActivity activity;

    ContactsGroupItemClickListener(ContactsGroupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item is taken from the adapter, so it is the one the row shows.
        GroupItem group = (GroupItem) parent.getAdapter().getItem(position);
        if (group != null) {
            this.activity.openGroupMembers(group);
        }
    }
}
