/*
 * Handles the integer result of an exchange task for one nearby user and updates that user's
 * status and row.
 */
package com.pelrofen.camcard.cardexchange.activitys;

import android.os.Message;

import com.pelrofen.camcard.cardexchange.NearByUserEntity;
import com.pelrofen.camcard.cardexchange.fragments.NearbyExchangeFragment;
import com.pelrofen.camcard.chat.image.CardExchangeTask;

class StatusCallback implements CardExchangeTask.IntCallback {
    private final NearByUserEntity entity;
    private final NearbyExchangeFragment.ExchangeActionHolder holder;
    private final RoomExchangeCardActivity activity;

    StatusCallback(RoomExchangeCardActivity activity, final NearByUserEntity entity, final NearbyExchangeFragment.ExchangeActionHolder holder) {
        this.activity = activity;
        this.entity = entity;
        this.holder = holder;
    }

    @Override
    public void onResult(int result) {
        // Any nonzero result marks the user with status 2, and message 13 restores the row's
        // button.
        if (result != 0) {
            entity.setStatus(2);
            Message msg = activity.handler.obtainMessage(13, holder);
            activity.handler.sendMessage(msg);
        } else {
            // A zero result marks this user's requests done (message 17) and sets status 3, then
            // queues one list refresh with message 9 unless one is already pending.
            Message msg = activity.handler.obtainMessage(17, holder.user.getUserId());
            activity.handler.sendMessage(msg);

            entity.setStatus(3);
            if (!activity.handler.hasMessages(9)) {
                activity.handler.sendEmptyMessage(9);
            }
        }
    }
}
