/*
 * Dialog button handler that throws away the contact edits and closes the edit screen.
 */
package com.pelrofen.camcard;

import android.content.DialogInterface;

class EditContactCancelListener implements DialogInterface.OnClickListener {
    final EditContactActivity2 activity;

    EditContactCancelListener(EditContactActivity2 editContactActivity) {
        this.activity = editContactActivity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Discarding runs before finish, so the activity closes only after its edits are dropped.
        EditContactActivity2.discardChanges(activity, true);
        activity.finish();
    }
}
