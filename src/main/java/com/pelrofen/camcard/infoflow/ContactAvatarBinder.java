/*
 * Callback for avatar loads. A loaded bitmap goes straight into the view. When the load yields no
 * bitmap, the round view's setAvatar gets the contact's name and its name index key, so the cell
 * still shows a name-based avatar.
 */
package com.pelrofen.camcard.infoflow;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.pelrofen.camcard.chat.ChatMediaUtils;
import com.pelrofen.camcard.infoflow.cache.ImageLoader2;
import com.pelrofen.tianshu.infoflow.ContactInfo;
import com.pelrofen.view.RoundRectImageView;

class ContactAvatarBinder implements ImageLoader2.AvatarLoadCallback
{
    final ContactInfo contactInfo;
    
    ContactAvatarBinder (InfoFlowDetailInfoActivity.LikeListAdapter adap, ContactInfo contactInfo)
    {
        this.contactInfo = contactInfo;
    }
    
    @Override
    public void onLoaded(Bitmap bitmap, ImageView iv, String url)
    {
        if (bitmap != null)
        {
            iv.setImageBitmap(bitmap);
        }
        else
        {
            ((RoundRectImageView) iv).setAvatar(bitmap,
                    ChatMediaUtils.getNameIndexKey(contactInfo.getName()),
                    contactInfo.getName());
        }
    }
}
