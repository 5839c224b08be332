/*
 * Sends a card as an SMS. share swaps the plain shared URL in the card text for an SMS-type share
 * URL, then hands the text and the target to Util.sendSms. It returns null.
 */
package com.pelrofen.share;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import com.pelrofen.camcard.Util;
import com.pelrofen.isshare.ShareAction;
import com.pelrofen.isshare.SharedData;
import com.pelrofen.tianshu.imhttp.ShareCardMsg;
import com.pelrofen.util.SharedCardUtil;

public class SMSShareAction extends ShareAction {

    private ShareCardMsg mShareCardMsg;
    private boolean isMe;
    /**
     * Stays empty unless the five-argument constructor supplies a target.
     */
    private String target = "";

    public SMSShareAction(String label, Drawable icon, ShareCardMsg msg, boolean isMe) {
        super(label, icon);
        this.mShareCardMsg = msg;
        this.isMe = isMe;
    }

    public static final String SHARE_SMS_DIRECT = "share_sms_direct";

    @Override
    public String getAppId() {
        return SHARE_SMS_DIRECT;
    }

    public SMSShareAction(String label, Drawable icon, ShareCardMsg msg, boolean isMe, String target) {
        super(label, icon);
        this.mShareCardMsg = msg;
        this.target = target;
        this.isMe = isMe;
    }

    @Override
    public Intent share(Context context, SharedData aSharedData) {
        try {
            ShareCardMsg msg = this.mShareCardMsg;
            // Every occurrence of the shared URL is replaced. The result is stored back into the
            // message content, so the SMS below reads the rewritten text.
            String shag = msg.content.getCardContent().replace(aSharedData.url, SharedCardUtil.getShareUrl(aSharedData.url, SharedCardUtil.SHARE_TYPE.SMS, isMe));
            msg.content.setCardContent(shag);
        } catch (Exception e) {
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().log(SHARE_SMS_DIRECT); com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(e);
        }
        Util.sendSms(context, target, mShareCardMsg.content.getCardContent());
        return null;
    }
}
