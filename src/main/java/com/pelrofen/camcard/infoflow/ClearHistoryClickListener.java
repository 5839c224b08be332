/*
 * Dialog button handler that, for any button index, starts a simple sync through GroupHeadUtil for
 * the owning MyInfoFlowList.
 */
package com.pelrofen.camcard.infoflow;

import android.content.DialogInterface;

import com.pelrofen.camcard.chat.image.GroupHeadUtil;

class ClearHistoryClickListener implements DialogInterface.OnClickListener {

    final MyInfoFlowList list;

    ClearHistoryClickListener(MyInfoFlowList list) {
        this.list = list;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        GroupHeadUtil.startSyncSimple(this.list);
    }
}
