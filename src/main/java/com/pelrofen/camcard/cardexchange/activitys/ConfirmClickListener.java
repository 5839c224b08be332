/*
 * Dialog button listener that calls GroupHeadUtil.startSyncSimple with the activity on any button
 * press; the dialog and which arguments are not read.
 */
package com.pelrofen.camcard.cardexchange.activitys;

import android.content.DialogInterface;

import com.pelrofen.camcard.chat.image.GroupHeadUtil;

class ConfirmClickListener implements DialogInterface.OnClickListener {
    private final RoomExchangeCardActivity activity;

    ConfirmClickListener(RoomExchangeCardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        GroupHeadUtil.startSyncSimple(activity);
    }
}
