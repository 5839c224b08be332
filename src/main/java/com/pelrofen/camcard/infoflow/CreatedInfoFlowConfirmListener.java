/*
 * Dialog button handler that calls GroupHeadUtil.showKickedOff with the held activity and a null
 * second argument on any click. The dialog and button index are ignored.
 */
package com.pelrofen.camcard.infoflow;

import android.content.DialogInterface;

import com.pelrofen.camcard.chat.image.GroupHeadUtil;

class CreatedInfoFlowConfirmListener implements DialogInterface.OnClickListener {
    final CreatedInfoFlowActivity activity;

    CreatedInfoFlowConfirmListener(CreatedInfoFlowActivity createdInfoFlowActivity) {
        this.activity = createdInfoFlowActivity;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialogInterface, int i) {
        GroupHeadUtil.showKickedOff(this.activity, null);
    }
}
