/*
 * Dialog button listener that starts GroupHeadUtil's simple sync, with the QR code activity as its
 * context, whichever button is pressed.
 */
package com.pelrofen.camcard.mycard;

import android.content.DialogInterface;

import com.pelrofen.camcard.chat.image.GroupHeadUtil;

class ChatForwardClickListener implements DialogInterface.OnClickListener {
    final MyCardQrCodeActivity activity;

    ChatForwardClickListener(MyCardQrCodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        GroupHeadUtil.startSyncSimple(activity);
    }
}
