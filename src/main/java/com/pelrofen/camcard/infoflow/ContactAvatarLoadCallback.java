/*
 * Puts a loaded avatar into a contact's image view. Without a bitmap, setAvatar gets the null
 * bitmap, the contact's name and an index key derived from that name.
 */
package com.pelrofen.camcard.infoflow;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.pelrofen.camcard.chat.ChatMediaUtils;
import com.pelrofen.camcard.infoflow.cache.ImageLoader2;
import com.pelrofen.tianshu.infoflow.ContactInfo;
import com.pelrofen.view.RoundRectImageView;

class ContactAvatarLoadCallback implements ImageLoader2.AvatarLoadCallback{

	final ContactInfo contact;
	
	ContactAvatarLoadCallback(RelevantCardsActivity activity, ContactInfo contact){
		this.contact = contact;
	}
	
	@Override
	public void onLoaded(Bitmap bitmap, ImageView imageView, String localPath){
        if(bitmap!=null){
            imageView.setImageBitmap(bitmap);
        }else{
            ((RoundRectImageView) imageView).setAvatar(bitmap,  ChatMediaUtils.getNameIndexKey(contact.getName()), contact.getName());
        }	
	}
}
