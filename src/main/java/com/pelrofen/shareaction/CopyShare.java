/*
 * Menu action that copies the shared link to the clipboard, with its label and icon taken from app
 * resources at construction.
 */
package com.pelrofen.shareaction;

import android.content.Context;
import android.content.Intent;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.mycard.fragment.SendMyCardFragment;
import com.pelrofen.isshare.ShareAction;
import com.pelrofen.isshare.SharedData;

import java.io.Serializable;

public class CopyShare extends ShareAction implements Serializable {
    public static final String CLASS_COPY_LINK = "share_copy_link";
    
    public CopyShare(Context context) {
        // The constructor needs a Context only to resolve the label string.
        super(context.getString(R.string.web_a_label_menu_copy_link), R.drawable.copy_link);
    }
   
    @Override
    public Intent share(Context context, SharedData sharedData) {
        // Only sharedData.url is used, and null is returned because no activity is started.
        SendMyCardFragment.copyToClipboard(context, sharedData.url);
        return null;
    }
    @Override
    public String getAppId() {
        return CLASS_COPY_LINK;
    }
}
