/*
 * Maps a tap in a group's option menu to the menu's listener, passing along the stored group name
 * and id.
 */
package com.pelrofen.camcard.main.activitys;

import android.content.DialogInterface;

class ContactsGroupMenuClickListener implements DialogInterface.OnClickListener {
    final ContactsGroupActivity.GroupOptionDialog menu;
    final String name;
    final long groupId;

    ContactsGroupMenuClickListener(ContactsGroupActivity.GroupOptionDialog menu, String name, long groupId) {
        this.menu = menu;
        this.name = name;
        this.groupId = groupId;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Item 0 renames with the stored name and id, item 1 deletes by id, and any other index
        // does nothing.
        if (which != 0) {
            if (which == 1) {
                this.menu.listener.onGroupDelete(this.groupId);
            }
        } else {
            this.menu.listener.onGroupRename(this.name, this.groupId);
        }
    }
}
