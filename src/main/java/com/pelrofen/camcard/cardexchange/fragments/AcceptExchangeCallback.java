/*
 * Receives the accept result for one user, sets that user's status, then signals the fragment's UI
 * handler: message 9 on success, or message 13 carrying the row's holder otherwise.
 */
package com.pelrofen.camcard.cardexchange.fragments;

import com.pelrofen.camcard.cardexchange.NearByUserEntity;
import com.pelrofen.camcard.chat.image.CardExchangeTask;

/** The answer to accepting a person's exchange request: saved (3), or back to the request (2). */
class AcceptExchangeCallback implements CardExchangeTask.IntCallback {
    final NearbyExchangeFragment fragment;
    final NearByUserEntity user;
    final NearbyExchangeFragment.ExchangeActionHolder holder;

    AcceptExchangeCallback(NearbyExchangeFragment fragment, NearByUserEntity user,
                           NearbyExchangeFragment.ExchangeActionHolder holder) {
        this.fragment = fragment;
        this.user = user;
        this.holder = holder;
    }

    @Override
    public void onResult(int ret) {
        // Only 0 counts as accepted; any other code, positive or negative, puts the user back to
        // status 2.
        if (ret == 0) {
            user.setStatus(3);
            fragment.uiHandler.sendEmptyMessage(9);
        } else {
            user.setStatus(2);
            fragment.uiHandler.sendMessage(fragment.uiHandler.obtainMessage(13, holder));
        }
    }
}
