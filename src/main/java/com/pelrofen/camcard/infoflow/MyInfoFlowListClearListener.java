/*
 * Dialog button handler that, whichever button it is attached to, starts a chat sync through
 * ChatDialogs with the owning MyInfoFlowList.
 */
package com.pelrofen.camcard.infoflow;

import android.content.DialogInterface;

import com.pelrofen.camcard.chat.util.ChatDialogs;

class MyInfoFlowListClearListener implements DialogInterface.OnClickListener {

    final MyInfoFlowList list;

    MyInfoFlowListClearListener(MyInfoFlowList list){
        this.list = list;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ChatDialogs.startChatSync(list);
    }
}
