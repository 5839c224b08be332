/*
 * Runs the activity's group task in DELETE mode for the stored group id once the user confirms
 * deletion.
 */
package com.pelrofen.camcard.main.activitys;

import android.content.DialogInterface;

class ContactsGroupDeleteConfirmListener implements DialogInterface.OnClickListener {
    final ContactsGroupActionListener owner;
    final long groupId;

    ContactsGroupDeleteConfirmListener(ContactsGroupActionListener contactsGroupActionListener, long groupId) {
        this.owner = contactsGroupActionListener;
        this.groupId = groupId;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The task is an inner class of the activity, so it is created through the owner's
        // activity reference; the id is passed boxed as a Long.
        this.owner.activity.new GroupActionTask(ContactsGroupActivity.OperationType.DELETE).execute(Long.valueOf(this.groupId));
    }
}
