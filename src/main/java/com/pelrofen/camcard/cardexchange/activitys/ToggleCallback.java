/*
 * On success restarts the find-user thread on the activity; on failure shows the kicked-off dialog
 * with the activity's IM listener, as message 24 does.
 */
package com.pelrofen.camcard.cardexchange.activitys;

import com.pelrofen.camcard.chat.image.BoolCallback;
import com.pelrofen.camcard.chat.image.GroupHeadUtil;

class ToggleCallback implements BoolCallback {
    final RoomExchangeCardActivity activity;

    ToggleCallback(RoomExchangeCardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(boolean success) {
        if (success) {
            activity.startFindUserThread();
        } else {
            GroupHeadUtil.showKickedOffDialog(activity, activity.imListener);
        }
    }
}
