/*
 * Runs on a background thread started after a successful exchange and accepts the recommendation
 * for the fragment's current contact. It reads contactItem.id when it runs, not when it was
 * created.
 */
package com.pelrofen.camcard.cardinfo.fragments;

import com.pelrofen.tianshu.connection.ConnectionApi;

class ConnectionNotifyRunnable implements Runnable {
    final CardExchangeCallback owner;

    ConnectionNotifyRunnable(CardExchangeCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        ConnectionApi.getInstance().acceptRecommendation(owner.fragment.contactItem.id);
    }
}
