/*
 * Handles a tap on a row's reply button. It logs the tap and asks the host app for a confirmation
 * activity, whose ReplyAuthCallback then opens the chat. holder, data and position are
 * package-visible because that callback reads them.
 */
package com.pelrofen.camcard.discoverymodule.activitys;

import android.view.View;

import com.pelrofen.camcard.data.ReceiverPrivateMsgEntity;
import com.pelrofen.camcard.discoverymodule.DiscoveryApplication;
import com.pelrofen.logagent.LogAgent;

class ReplyClickListener implements View.OnClickListener {

    /*package*/ final ReceivedPrivateMsgListActivity.PrivateMsgAdapter holder;
    final ReceiverPrivateMsgEntity.Data data;
    final int position;

    ReplyClickListener(ReceivedPrivateMsgListActivity.PrivateMsgAdapter holder,
                               ReceiverPrivateMsgEntity.Data data, int position) {
        this.holder = holder;
        this.data = data;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        LogAgent.action("CCPMReceiveList", "CCPMReceiveList_reply", null);
        DiscoveryApplication.hostApp.requestConfirmActivity(holder.activity, new ReplyAuthCallback(this));
    }
}
