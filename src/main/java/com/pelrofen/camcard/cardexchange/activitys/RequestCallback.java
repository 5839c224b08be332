/*
 * Tracks one exchange request for a nearby user and shows its outcome on the user entity and its
 * list row; the started, denied and cancel events do nothing.
 */
package com.pelrofen.camcard.cardexchange.activitys;

import android.widget.Toast;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.cardexchange.NearByUserEntity;
import com.pelrofen.camcard.cardexchange.fragments.NearbyExchangeFragment;
import com.pelrofen.camcard.chat.ExchangeRequestDialog;
import com.pelrofen.log.LogAgent2;

class RequestCallback implements ExchangeRequestDialog.ExchangeRequestCallback {
    private final NearByUserEntity entity;
    private final NearbyExchangeFragment.ExchangeActionHolder holder;
    private final RoomExchangeCardActivity activity;

    RequestCallback(RoomExchangeCardActivity activity, NearByUserEntity entity,
                    NearbyExchangeFragment.ExchangeActionHolder holder) {
        this.activity = activity;
        this.entity = entity;
        this.holder = holder;
    }

    @Override
    public void onExchangeSucceeded(String userId, String json, String fullName, String entityId) {
        // Sets status 1 on success; message 9 is sent only if none is queued, so a burst of
        // successes causes a single list refresh.
        entity.setStatus(1);
        if (!activity.handler.hasMessages(9)) {
            activity.handler.sendEmptyMessage(9);
        }
    }

    @Override
    public void onExchangeStarted() {
    }

    @Override
    public void onRequestDenied() {
    }

    @Override
    public void onExchangeFailed(int error, Object arg, boolean isLimit) {
        entity.setStatus(0);
        // On failure the status goes back to 0 and message 13 swaps the row's progress wheel back
        // to its button, even when isLimit suppresses the toast.
        activity.handler.sendMessage(activity.handler.obtainMessage(13, holder));
        if (isLimit) {
            return;
        }
        // Error 113 shows the block tip and logs action 100625; any other error shows the generic
        // request-failed toast.
        if (113 == error) {
            LogAgent2.action(100625);
            Toast.makeText(activity, R.string.cc_633_block_tips, Toast.LENGTH_SHORT).show();

        } else {
            Toast.makeText(activity,
                    R.string.c_im_exchange_requesedc_failed,
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCancel() {
    }
}
