/*
 * On a long press, logs an event and shows the option menu for the pressed group.
 */
package com.pelrofen.camcard.main.activitys;

import android.view.View;
import android.widget.AdapterView;

import com.pelrofen.log.LogAgent2;

class ContactsGroupItemLongClickListener implements AdapterView.OnItemLongClickListener {
    final ContactsGroupActivity activity;

    ContactsGroupItemLongClickListener(ContactsGroupActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        GroupItem groupItem = (GroupItem) parent.getAdapter().getItem(position);
        // Null items and ids of zero or below are skipped, so those rows get no rename or delete
        // menu.
        if (!(groupItem == null || groupItem.getId() <= 0)) {
            LogAgent2.onEvent(101036);
            this.activity.showOptionDialog(groupItem);
        }
        // Always returns true, so the press is consumed even for skipped rows.
        return true;
    }
}
