/*
 * Handles a two-choice dialog by item index. Index 0 opens the camera, index 1 opens the image
 * chooser, and any other index does nothing.
 */
package com.pelrofen.camcard.note.activities;

import android.content.DialogInterface;

class NoteEditDialogListener implements DialogInterface.OnClickListener {
    final NoteEditActivity activity;

    NoteEditDialogListener(NoteEditActivity noteEditActivity) {
        this.activity = noteEditActivity;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialog, int which) {
        if (which == 0) {
            this.activity.openCamera();
        } else if (which == 1) {
            this.activity.openImageChooser();
        }
    }
}
