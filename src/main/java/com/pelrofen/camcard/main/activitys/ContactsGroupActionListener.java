/*
 * Handles the rename and delete choices from a group's option menu. Rename logs an event and opens
 * the name dialog with the current name, while delete logs an event and asks for confirmation
 * before anything is removed.
 */
package com.pelrofen.camcard.main.activitys;

import com.pelrofen.BCRLite.R;
import com.pelrofen.log.LogAgent2;

class ContactsGroupActionListener implements ContactsGroupActivity.GroupOptionListener {
    final ContactsGroupActivity activity;

    ContactsGroupActionListener(ContactsGroupActivity contactsGroupActivity) {
        this.activity = contactsGroupActivity;
    }

    @Override
    public void onGroupRename(String oldName, long groupId) {
        LogAgent2.onEvent(101038);
        this.activity.showGroupNameDialog(oldName, groupId);
    }

    @Override
    public void onGroupDelete(long groupId) {
        LogAgent2.onEvent(101039);
        androidx.appcompat.app.AlertDialog.Builder dialog = new androidx.appcompat.app.AlertDialog.Builder(this.activity);
        dialog.setTitle(R.string.dlg_title);
        dialog.setMessage(R.string.cc_7_12_5_delete_group_tip);
        // The confirm button hands the id to a listener that runs the delete task; cancel has a
        // null listener, so it only closes the dialog.
        dialog.setPositiveButton(R.string.c_text_unbind_confirm, new ContactsGroupDeleteConfirmListener(this, groupId));
        dialog.setNegativeButton(R.string.button_cancel, null);
        dialog.show();
    }
}
