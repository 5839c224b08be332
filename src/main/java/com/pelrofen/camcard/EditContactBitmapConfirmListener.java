/*
 * Confirms a chosen avatar: the click shows the bitmap in the avatar view and stores it as the
 * activity's cached bitmap, so both hold the same image, and the button index is ignored.
 */
package com.pelrofen.camcard;

import android.content.DialogInterface;
import android.graphics.Bitmap;

class EditContactBitmapConfirmListener implements DialogInterface.OnClickListener {
    final EditContactActivity2 activity;
    final Bitmap bitmap;

    EditContactBitmapConfirmListener(EditContactActivity2 editContactActivity2, Bitmap selectedBitmap) {
        this.activity = editContactActivity2;
        this.bitmap = selectedBitmap;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        activity.avatarView.setImageBitmap(bitmap);
        activity.cachedBitmap = bitmap;
    }
}
