/*
 * Opens the profile of the person who sent a received private message. If the sender's user id
 * maps to a local contact, that card is opened through the chat callbacks. Otherwise, a short-card
 * screen is started with the sender's id, company, position and name as extras.
 */
package com.pelrofen.camcard.discoverymodule.activitys;

import android.content.Intent;
import android.view.View;

import com.pelrofen.camcard.chat.Const;
import com.pelrofen.camcard.chat.data.ChatCallbackHolder;
import com.pelrofen.camcard.chat.image.ChatHelper;
import com.pelrofen.camcard.data.ReceiverPrivateMsgEntity;
import com.pelrofen.logagent.LogAgent;

class PrivateMsgUserClickListener implements View.OnClickListener {

    private final ReceivedPrivateMsgListActivity.PrivateMsgAdapter holder;
    private final ReceiverPrivateMsgEntity.Data data;

    PrivateMsgUserClickListener(ReceivedPrivateMsgListActivity.PrivateMsgAdapter holder,
                                        ReceiverPrivateMsgEntity.Data data) {
        this.holder = holder;
        this.data = data;
    }

    @Override
    public void onClick(View v) {
        LogAgent.action("CCPMReceiveList", "CCPMReceiveList_userinfo", LogAgent.json().add("uid", data.from_uid).get());
        // A contact id above 0 means the sender is a stored contact; 0 or less falls through to
        // the short card.
        long contactID = ChatHelper.getContactIdByUserId(holder.getContext(), data.from_uid);
        if(contactID > 0) {
            ChatCallbackHolder.getInstance().getCallbacks().viewCard(contactID);
        } else {
            // getJumpIntent has to return a non-null intent, because putExtra is called on it
            // straight away.
            Intent intent = ChatCallbackHolder.getInstance().getCallbacks().getJumpIntent(holder.getContext(), Const.Enum_Jump_Intent.SHORT_CARD);
            intent.putExtra("EXTRA_USER_ID", data.from_uid);
            intent.putExtra("EXTRA_COMPANY_NAME", data.from_company);
            intent.putExtra("EXTRA_TITLE", data.from_position);
            intent.putExtra("EXTRA_PERSONAL_NAME", data.from_name);
            holder.activity.startActivity(intent);
        }
    }
}
