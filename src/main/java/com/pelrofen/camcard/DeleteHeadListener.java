package com.pelrofen.camcard;

import android.content.DialogInterface;

/**
 * The yes button of the delete-photo dialog (105): drops the pending photo, or deletes the saved
 * one.
 */
class DeleteHeadListener implements DialogInterface.OnClickListener {
    final EditContactActivity2 activity;

    DeleteHeadListener(EditContactActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        EditContactActivity2.clearAvatar(activity);
    }
}
