/*
 * Clears the activity's pending avatar state by dropping tempPath and cachedBitmap; the avatar
 * view itself is not changed here, and the button index is ignored.
 */
package com.pelrofen.camcard;

import android.content.DialogInterface;

class EditContactClearListener implements DialogInterface.OnClickListener {
    final EditContactActivity2 activity;

    EditContactClearListener(EditContactActivity2 editContactActivity2) {
        this.activity = editContactActivity2;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        activity.tempPath = null;
        activity.cachedBitmap = null;
    }
}
