/*
 * Dialog button handler that creates a group named by the trimmed text of the input field, then
 * reloads the fragment's group list, passing that same name.
 */
package com.pelrofen.camcard.main.fragments;

import android.content.DialogInterface;
import android.widget.EditText;

import app.util.AppUtils;

class CreateGroupClickListener implements DialogInterface.OnClickListener {

    final GroupSelectFragment fragment;
    final EditText nameInput;

    CreateGroupClickListener(GroupSelectFragment fragment, EditText editText) {
        this.fragment = fragment;
        nameInput = editText;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String groupName = AppUtils.getTrimmedText(nameInput);
        fragment.createGroup(groupName, null);
        // The reload comes after creation so the list is rebuilt once the new group exists.
        GroupSelectFragment.reloadGroups(fragment, groupName);
    }
}
