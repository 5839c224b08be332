/*
 * Shares a web page item by passing it to WebUrlRedirectActivity.shareUrlItem with a fixed request
 * code, then returns null.
 */
package com.pelrofen.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import com.pelrofen.isshare.ShareAction;
import com.pelrofen.isshare.SharedData;
import com.pelrofen.webview.UrlShareItem;
import com.pelrofen.webview.WebUrlRedirectActivity;

public class WebCCShare extends ShareAction {
    /**
     * Request code handed to shareUrlItem together with the share item.
     */
    private static final int REQ_CODE_GO_BACK = 1001;
    private UrlShareItem mCurrShareItem;

    public WebCCShare(String label, Drawable icon, UrlShareItem shareItem) {
        super(label, icon);
        mCurrShareItem = shareItem;
    }

    /**
     * Same id string as ContactsShare, so getAppId alone does not tell the two apart.
     */
    public static final String CLASS_CC_CONTACT = "share_cc_contact";

    @Override
    public String getAppId() {
        return CLASS_CC_CONTACT;
    }

    @Override
    public Intent share(final Context context, SharedData sharedData) {
        // The context is cast to Activity, so share must be called with an Activity, or the cast
        // throws ClassCastException.
        WebUrlRedirectActivity.shareUrlItem((Activity) context, null,
                mCurrShareItem, REQ_CODE_GO_BACK, 0);
        return null;
    }

}
