/*
 * Worker thread that shows the progress dialog (message 19), runs fullyCreateGroup and reports the
 * outcome: 20 opens the group chat, 24 shows the kicked-off dialog, 22 shows a try-later toast.
 */
package com.pelrofen.camcard.cardexchange.activitys;

import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.chat.service.CCIMPolicy;

class ExchangeStartThread extends Thread {
    final RoomExchangeCardActivity activity;

    ExchangeStartThread(RoomExchangeCardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.handler.sendEmptyMessage(19);
        if (activity.fullyCreateGroup(activity.groupId, activity.roomId)) {
            activity.handler.sendEmptyMessage(20);
        } else if (!Util.isNetworkAvailable(activity) || !CCIMPolicy.isKickedOut()) {
            activity.handler.sendEmptyMessage(22);
        } else {
            activity.handler.sendEmptyMessage(24);
        }
    }
}
