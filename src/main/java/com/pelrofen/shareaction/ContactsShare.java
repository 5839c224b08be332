/*
 * Shares a card with one contact. When the share context is a FragmentActivity, share() shows a
 * PreOperationDialogFragment, and its ContactsShareCallback sends the card when the user confirms.
 * Any other context sends the card at once through ShareUtil.sendCardToContact. Both paths use the
 * same mShareCardMsg, mId and mFrom, and share() returns null, so the caller never gets an Intent
 * back.
 */
package com.pelrofen.shareaction;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.pelrofen.camcard.capture.PreOperationDialogFragment;
import com.pelrofen.isshare.ShareAction;
import com.pelrofen.isshare.SharedData;
import com.pelrofen.tianshu.imhttp.ShareCardMsg;
import com.pelrofen.util.ShareUtil;

import java.io.Serializable;

/**
 * 通讯录好友
 */
public class ContactsShare extends ShareAction implements Serializable {
    public static final String CLASS_CC_CONTACT = "share_cc_contact";
    /**
     * Package-private, like mFrom and mShareCardMsg, so that ContactsShareCallback can read it
     * when the dialog is confirmed.
     */
    long mId;
    private String mName;
    int mFrom;
    ShareCardMsg mShareCardMsg; 
   
    public ContactsShare(String name, Drawable icon, ShareCardMsg shareCardMsg, long id, String recipient, int type) {
        super(name, icon);
        mShareCardMsg = shareCardMsg;
        mId = id;
        mName = recipient;
        mFrom = type;
    }

  
    @Override
    public Intent share(Context context, SharedData sharedData) {
        // Only a FragmentActivity has the support FragmentManager that the dialog needs in order
        // to be shown.
        if(context instanceof FragmentActivity) {
            ContactsShareCallback mergeCallback = new ContactsShareCallback(ContactsShare.this, context);
            PreOperationDialogFragment myFragment = PreOperationDialogFragment.newInstance(mergeCallback);
            myFragment.setFromType(1);
            myFragment.setAutoLoadMyCard(false);
            Bundle args = new Bundle();
            args.putBoolean("EXTRA_ACTION_INTERCEPT_BY_LISTENER", true);
            myFragment.setArguments(args);
            // Nothing is sent here; the send happens later, in ContactsShareCallback.onConfirm.
            myFragment.show(((FragmentActivity)context).getSupportFragmentManager(), "_preoperation");
        } else {
           ShareUtil.sendCardToContact(context, mShareCardMsg,mId, mFrom);
        }
        
        // Returns null on both paths because the dialog or the direct send does the work.
        return null;
    }
    @Override
    public String getAppId() {
        // Identifier of this action; WebCCShare returns the same string.
        return CLASS_CC_CONTACT;
    }
}
