/*
 * Handles a tap to view a message's details. It logs the tap together with the sender's uid, then
 * requests confirmation from the host app, and on confirm ReplyDetailAuthCallback opens the chat
 * using this listener's data and position.
 */
package com.pelrofen.camcard.discoverymodule.activitys;

import android.view.View;

import com.pelrofen.camcard.data.ReceiverPrivateMsgEntity;
import com.pelrofen.camcard.discoverymodule.DiscoveryApplication;
import com.pelrofen.logagent.LogAgent;

class ReplyDetailClickListener implements View.OnClickListener {

    /*package*/ final ReceivedPrivateMsgListActivity.PrivateMsgAdapter holder;
    final ReceiverPrivateMsgEntity.Data data;
    final int position;

    ReplyDetailClickListener(ReceivedPrivateMsgListActivity.PrivateMsgAdapter holder,
                                     ReceiverPrivateMsgEntity.Data data, int position) {
        this.holder = holder;
        this.data = data;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        LogAgent.action("CCPMReceiveList", "CCPMReceiveList_replydetail",
                LogAgent.json().add("uid", data.from_uid).get());
        DiscoveryApplication.hostApp.requestConfirmActivity(holder.activity, new ReplyDetailAuthCallback(this));
    }
}
