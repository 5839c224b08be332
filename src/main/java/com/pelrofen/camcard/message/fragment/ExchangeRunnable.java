/*
 * Runs the fragment's requestExchange for one item on the thread it is started on, reaching the
 * fragment through the callback and its click listener.
 */
package com.pelrofen.camcard.message.fragment;

class ExchangeRunnable implements Runnable {

    final ExchangeCallback owner;
    final CardRecommendListFragment.ExchangeItem holder;
    ExchangeRunnable(ExchangeCallback owner, CardRecommendListFragment.ExchangeItem holder) {
        this.owner = owner;
        this.holder = holder;
    }

    @Override
    public void run() {
        this.owner.owner.holder.fragment.requestExchange(this.holder);
    }
}
