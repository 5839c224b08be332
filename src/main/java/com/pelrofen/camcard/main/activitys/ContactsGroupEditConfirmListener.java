/*
 * When the user confirms, reads the trimmed group name from the dialog's text field and starts the
 * activity's group task, choosing its arguments by the operation the dialog was opened for.
 */
package com.pelrofen.camcard.main.activitys;

import android.content.DialogInterface;
import android.widget.EditText;

import app.util.AppUtils;

class ContactsGroupEditConfirmListener implements DialogInterface.OnClickListener {
    final ContactsGroupActivity activity;
    final EditText editText;
    final long groupId;
    final ContactsGroupActivity.OperationType mode;

    ContactsGroupEditConfirmListener(ContactsGroupActivity contactsGroupActivity, EditText editText, ContactsGroupActivity.OperationType operation, long groupId) {
        this.activity = contactsGroupActivity;
        this.editText = editText;
        this.mode = operation;
        this.groupId = groupId;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The text is read at click time, so it holds what the user typed.
        String groupName = AppUtils.getTrimmedText(this.editText);
        // EDIT passes the new name and the group id, ADD passes only the name, and any other mode
        // does nothing.
        if (this.mode == ContactsGroupActivity.OperationType.EDIT) {
            this.activity.new GroupActionTask(this.mode).execute(groupName, Long.valueOf(this.groupId));
        } else if (this.mode == ContactsGroupActivity.OperationType.ADD) {
            this.activity.new GroupActionTask(this.mode).execute(groupName);
        }
    }
}
