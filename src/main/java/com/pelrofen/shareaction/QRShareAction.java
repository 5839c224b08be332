/*
 * Shares a card as a QR code. share() builds a QR-type share URL from the card's link and opens
 * GLinkShareActivity with that URL and with the name, avatar and a numeric count taken from the
 * card message. No Intent is returned, because the activity is started directly.
 */
package com.pelrofen.shareaction;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import com.pelrofen.camcard.chat.group.GLinkShareActivity;
import com.pelrofen.isshare.ShareAction;
import com.pelrofen.isshare.SharedData;
import com.pelrofen.tianshu.imhttp.ShareCardMsg;
import com.pelrofen.util.SharedCardUtil;
import com.pelrofen.util.ShareUtil;

import java.io.Serializable;

public class QRShareAction extends ShareAction implements Serializable {
    public static final String CLASS_CC_QR = "share_cc_qr";

    private ShareCardMsg mShareCardMsg;

    public QRShareAction(String name, Drawable icon, ShareCardMsg shareCardMsg) {
        super(name, icon);
        mShareCardMsg = shareCardMsg;

    }

    @Override
    public Intent share(Context context, SharedData sharedData) {
        ShareCardMsg shareCardMsg = mShareCardMsg;
        Intent intent = new Intent(context, GLinkShareActivity.class);
        String url = shareCardMsg.content.ccim5_url;
        // SharedCardUtil derives the QR share URL from content.ccim5_url, and the false argument
        // is passed through unchanged.
        String shareUrl = SharedCardUtil.getShareUrl(url, SharedCardUtil.SHARE_TYPE.QR_CODE, false);

        intent.putExtra("GLinkShareActivity.INTENT_GLINK", shareUrl);
        // -1L is passed as the expire time for this card link.
        intent.putExtra("GLinkShareActivity.INTENT_GLINK_EXPIRE_TIME", -1L);
        intent.putExtra("GLinkShareActivity.INTENT_GLINK_GNAME", shareCardMsg.content.ccim2_name);
        intent.putExtra("SHARE_CARD_VIA_QR", true);
        intent.putExtra("intent_from_qr_avatar", shareCardMsg.content.icon);
        String countText = shareCardMsg.content.count;
        int qrCount = 0;
        try {
            // For example, count "12" gives 12, while "12a", an empty string or null throws
            // NumberFormatException and leaves qrCount at 0.
            qrCount = Integer.valueOf(countText);
        } catch (NumberFormatException e) {
            // count stays 0 when it is not a number
        }
        intent.putExtra("intent_from_qr_count", qrCount);
        context.startActivity(intent);
        return null;
    }

    @Override
    public String getAppId() {
        // Identifier of the QR share action.
        return CLASS_CC_QR;
    }
}
