package com.pelrofen.camcard.cardexchange.activitys;

import android.view.View;

import com.pelrofen.camcard.chat.image.GroupHeadUtil;
import com.pelrofen.camcard.chat.service.CCIMPolicy;

/**
 * The room's join-chat button: joins the room's chat group when the chat is online, else brings
 * the chat back first (the room's imListener joins on success).
 */
class JoinChatGroupClickListener implements View.OnClickListener {
    final RoomExchangeCardActivity activity;

    JoinChatGroupClickListener(RoomExchangeCardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (CCIMPolicy.isOnline()) {
            activity.startFindUserThread();
        } else {
            GroupHeadUtil.startSync(activity, activity.imListener, false);
        }
    }
}
