package com.pelrofen.camcard.cardexchange.activitys;

import com.pelrofen.camcard.cardexchange.fragments.NearbyExchangeFragment;

class UpdateNearbyRunnable implements Runnable {
    final RoomExchangeCardActivity activity;
    final NearbyExchangeFragment.ExchangeActionHolder entryHolder;

    UpdateNearbyRunnable(RoomExchangeCardActivity activity, NearbyExchangeFragment.ExchangeActionHolder entryHolder) {
        this.activity = activity;
        this.entryHolder = entryHolder;
    }

    @Override
    public void run() {
        activity.updateNearbyUser(entryHolder);
    }
}
