/*
 * Shares a card by text message. share() passes the card's text content to Util.sendSms, with an
 * empty string as the second argument, and returns null.
 */
package com.pelrofen.shareaction;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import com.pelrofen.camcard.Util;
import com.pelrofen.isshare.ShareAction;
import com.pelrofen.isshare.SharedData;
import com.pelrofen.tianshu.imhttp.ShareCardMsg;

import java.io.Serializable;

public class SMSShareAction extends ShareAction implements Serializable {
    public static final String SHARE_SMS_DIRECT = "share_sms_direct";
    private ShareCardMsg mShareCardMsg;

    public SMSShareAction(String name, Drawable icon, ShareCardMsg shareCardMsg) {
        super(name, icon);
        mShareCardMsg = shareCardMsg;
    }

    @Override
    public Intent share(Context context, SharedData sharedData) {
        // The card text is read when share() runs, not at construction.
        Util.sendSms(context, "", mShareCardMsg.content.getCardContent());
        return null;
    }


    @Override
    public String getAppId() {
        // Identifier of the direct SMS action.
        return SHARE_SMS_DIRECT;
    }
}
