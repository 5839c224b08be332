/*
 * Shares a web page item by handing the UrlShareItem given at construction to
 * WebUrlRedirectActivity.shareUrlItem, with REQ_CODE_GO_BACK as the request code.
 */
package com.pelrofen.shareaction;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import com.pelrofen.isshare.ShareAction;
import com.pelrofen.isshare.SharedData;
import com.pelrofen.webview.UrlShareItem;
import com.pelrofen.webview.WebUrlRedirectActivity;

import java.io.Serializable;

public class WebCCShare extends ShareAction implements Serializable {
    /**
     * The same string as ContactsShare.CLASS_CC_CONTACT, so both actions report the same app id.
     */
    public static final String CLASS_CC_CONTACT = "share_cc_contact";

    private static final int REQ_CODE_GO_BACK = 1001;
    
    private UrlShareItem mCurrShareItem;

    public WebCCShare(String name, Drawable icon, UrlShareItem shareItem) {
        super(name, icon);
        mCurrShareItem = shareItem;
    }

   
    @Override
    public Intent share(Context context, SharedData sharedData) {
        // The context must be an Activity; any other Context throws ClassCastException at this
        // cast.
        WebUrlRedirectActivity.shareUrlItem((Activity) context, null, mCurrShareItem, REQ_CODE_GO_BACK, 0);
        return null;
    }

    @Override
    public String getAppId() {
        return CLASS_CC_CONTACT;
    }

}
