/*
 * Shows a card for sharing by QR code. share reads the held card message and opens
 * GLinkShareActivity with a QR-type share URL, the card name, the icon and a parsed count, then
 * returns null.
 */
package com.pelrofen.share;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import com.pelrofen.camcard.chat.group.GLinkShareActivity;
import com.pelrofen.isshare.ShareAction;
import com.pelrofen.isshare.SharedData;
import com.pelrofen.tianshu.imhttp.ShareCardMsg;
import com.pelrofen.util.SharedCardUtil;

public class QRShareAction extends ShareAction {

    private ShareCardMsg mShareCardMsg;
    public static final String CLASS_CC_QR = "share_cc_qr";

    public QRShareAction(String label, Drawable icon, ShareCardMsg msg) {
        super(label, icon);
        this.mShareCardMsg = msg;
    }

    @Override
    public String getAppId() {
        return CLASS_CC_QR;
    }

    @Override
    public Intent share(Context context, SharedData aSharedData) {
        ShareCardMsg msg = this.mShareCardMsg;

        Intent intent = new Intent(context, GLinkShareActivity.class);
        String urlString = msg.content.ccim5_url;
        // The QR share URL is always built with isMe set to false, whatever card is shared.
        intent.putExtra("GLinkShareActivity.INTENT_GLINK", SharedCardUtil.getShareUrl(urlString, SharedCardUtil.SHARE_TYPE.QR_CODE, false));
        intent.putExtra("GLinkShareActivity.INTENT_GLINK_EXPIRE_TIME", -1L);
        intent.putExtra("GLinkShareActivity.INTENT_GLINK_GNAME", msg.content.ccim2_name);
        intent.putExtra("SHARE_CARD_VIA_QR", true);
        intent.putExtra("intent_from_qr_avatar", msg.content.icon);
        String countStr = msg.content.count;
        // count stays 0 when the text is null, empty or not a whole number. For example, "12"
        // gives 12, while "12a" throws NumberFormatException, which is ignored.
        int count = 0;
        try {
            count = Integer.valueOf(countStr);
        } catch (NumberFormatException e) {
        }
        intent.putExtra("intent_from_qr_count", count);

        context.startActivity(intent);

        return null;
    }
}
