/*
 * Image load callback for a contact's avatar. A loaded bitmap is shown as it is, while a null
 * bitmap falls back to a text avatar built from the contact's name.
 */
package com.pelrofen.camcard.main.activitys;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.pelrofen.camcard.chat.ChatMediaUtils;
import com.pelrofen.camcard.main.ImageLoader2;
import com.pelrofen.tianshu.infoflow.ContactInfo;
import com.pelrofen.view.RoundRectImageView;

class SelectGroupMembersContactAvatarLoader implements ImageLoader2.ImageLoadListener {
    final ContactInfo contactInfo;

    SelectGroupMembersContactAvatarLoader(SelectGroupMembersActivity activity, ContactInfo contactInfo) {
        this.contactInfo = contactInfo;
    }

    @Override
    public void onImageLoaded(Bitmap bitmap, ImageView iv) {
        // The fallback casts the view to RoundRectImageView, so this loader must only be given
        // views of that type.
        if (bitmap != null) {
            iv.setImageBitmap(bitmap);
        } else {
            ((RoundRectImageView) iv).setTextAvatar(ChatMediaUtils.getNameIndexKey(this.contactInfo.getName()), this.contactInfo.getName());
        }
    }
}
