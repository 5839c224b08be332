/*
 * Applies an avatar chosen in the big avatar dialog to the edit screen. It shows the decoded image
 * and, when the new path differs from headImg, records the path and sets forceReload.
 */
package com.pelrofen.camcard;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.pelrofen.camcard.mycard.BigAvatarDialogFragment;

class EditContactPhotoCallback implements BigAvatarDialogFragment.AvatarChangeListener {
    final EditContactActivity2 activity;

    EditContactPhotoCallback(EditContactActivity2 editContactActivity2) {
        activity = editContactActivity2;
    }

    @Override
    public void onAvatarChanged(String newFilePath, String previousFilePath) {
        Bitmap bitmap = Util.decodeFile(newFilePath);
        // A file that fails to decode leaves the old bitmap and view unchanged, but the path check
        // below still runs.
        if (bitmap != null) {
            activity.headBitmap = bitmap;
            activity.avatarView.setImageBitmap(bitmap);
        }
        if (!TextUtils.equals(newFilePath, activity.headImg)) {
            activity.currentPhotoPath = newFilePath;
            activity.forceReload = true;
        }
    }
}
