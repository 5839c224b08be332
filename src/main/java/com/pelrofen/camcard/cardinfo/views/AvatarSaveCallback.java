/*
 * Receives the result of the editable avatar dialog that HeaderClickListener opens. It shows the
 * new image and records the new local path on the header, so the next tap opens the dialog with
 * that path.
 */
package com.pelrofen.camcard.cardinfo.views;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.mycard.BigAvatarDialogFragment;

class AvatarSaveCallback implements BigAvatarDialogFragment.AvatarChangeListener {
    final HeaderClickListener outer;

    AvatarSaveCallback(HeaderClickListener headerClickListener) {
        this.outer = headerClickListener;
    }

    @Override
    public void onAvatarChanged(String updateHeadImg, String updateHeaderUrl) {
        boolean isContentChange = false;
        if (TextUtils.isEmpty(outer.header.avatarPath)) {
            // avatarPath空
            if (!TextUtils.isEmpty(outer.header.avatarUrl)) {
                // url不空
            }
        }
        // The avatar view changes only if the new file decodes, but the path is stored whenever it
        // differs, even when decoding failed.
        Bitmap header = Util.decodeFile(updateHeadImg);
        if (header != null) {
            outer.header.avatarView.setImageBitmap(header);
        }
        if (!TextUtils.equals(updateHeadImg, outer.header.avatarPath)) {
            // 重新赋头像
            isContentChange = true;
            outer.header.avatarPath = updateHeadImg;
            Util.d("CardViewHeaderViewNewStyle", "!TextUtils.equals(avatarPath, mHeadImg) " +
                    "isContentChange = " + isContentChange);
        }
    }
}
