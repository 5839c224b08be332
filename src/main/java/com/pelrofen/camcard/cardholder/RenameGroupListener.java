package com.pelrofen.camcard.cardholder;

import android.content.DialogInterface;
import android.widget.EditText;

/** The card list's rename answer: the group takes the typed name; the list's title follows when it is the group shown. */
class RenameGroupListener implements DialogInterface.OnClickListener {
    private final CardHolderList list;
    private final EditText nameEdit;
    private final long groupId;

    RenameGroupListener(CardHolderList list, EditText nameEdit, long groupId) {
        this.list = list;
        this.nameEdit = nameEdit;
        this.groupId = groupId;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String name = nameEdit.getText().toString();
        if (list.renameGroup(name, groupId) && list.currentGroupId == groupId) {
            list.currentGroupName = name.trim();
        }
    }
}
