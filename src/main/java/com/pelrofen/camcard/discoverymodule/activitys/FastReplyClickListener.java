/*
 * Handles a tap on a row's fast-reply button. It logs the tap, then asks the host app for a
 * confirmation activity, passing a FastReplyAuthCallback. That callback later reads holder, data
 * and position from this listener to show the reply dialog.
 */
package com.pelrofen.camcard.discoverymodule.activitys;

import android.view.View;

import com.pelrofen.camcard.data.ReceiverPrivateMsgEntity;
import com.pelrofen.camcard.discoverymodule.DiscoveryApplication;
import com.pelrofen.logagent.LogAgent;

class FastReplyClickListener implements View.OnClickListener {

    /*package*/ final ReceivedPrivateMsgListActivity.PrivateMsgAdapter holder;
    final ReceiverPrivateMsgEntity.Data data;
    final int position;

    FastReplyClickListener(ReceivedPrivateMsgListActivity.PrivateMsgAdapter holder,
                                   ReceiverPrivateMsgEntity.Data data, int position) {
        this.holder = holder;
        this.data = data;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        LogAgent.action("CCPMReceiveList", "CCPMReceiveList_fastreply", null);
        DiscoveryApplication.hostApp.requestConfirmActivity(holder.activity, new FastReplyAuthCallback(this));
    }
}
