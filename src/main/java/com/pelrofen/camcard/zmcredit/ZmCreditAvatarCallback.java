/*
 * Avatar-load callback for ZmCreditActivity: it shows the loaded bitmap, or draws a text avatar
 * from the contact name when loading gives none.
 */
package com.pelrofen.camcard.zmcredit;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.pelrofen.camcard.chat.ChatMediaUtils;
import com.pelrofen.camcard.infoflow.cache.ImageLoader2;

/**
 * 加载联系人头像的回调，如果头像加载失败，使用文字生成头像显示
 * 
 */
class ZmCreditAvatarCallback implements ImageLoader2.AvatarLoadCallback {

    final ZmCreditActivity activity;

    ZmCreditAvatarCallback(ZmCreditActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onLoaded(Bitmap bitmap, ImageView view,
            String userID) {
        if (bitmap != null) {
            view.setImageBitmap(bitmap);
        } else {
            // The bitmap is null on this path, so setAvatar draws from the contact name, and it
            // draws into the activity's avatarView rather than the view argument.
            activity.avatarView.setAvatar(bitmap,
                    ChatMediaUtils.getNameIndexKey(activity.contactName), activity.contactName);
        }
    }

}
