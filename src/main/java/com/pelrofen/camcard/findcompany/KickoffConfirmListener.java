package com.pelrofen.camcard.findcompany;

import android.content.DialogInterface;

import com.pelrofen.camcard.chat.image.GroupHeadUtil;

/**
 * Positive button of the kicked-off dialog: signs in to IM again with a simple sync.
 */
class KickoffConfirmListener implements DialogInterface.OnClickListener {
    final EmployeelistActivity activity;

    KickoffConfirmListener(EmployeelistActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        GroupHeadUtil.startSyncSimple(activity);
    }
}
