/*
 * Maps a choice dialog's selection to an action: index 0 opens the camera, index 1 opens the image
 * chooser, and any other index does nothing.
 */
package com.pelrofen.camcard.note.activities;

import android.content.DialogInterface;

class ChoiceDialogListener implements DialogInterface.OnClickListener {
    final NoteEditActivity activity;

    ChoiceDialogListener(NoteEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == 0) {
            this.activity.openCamera();
        } else if (which == 1) {
            this.activity.openImageChooser();
        }
    }
}
