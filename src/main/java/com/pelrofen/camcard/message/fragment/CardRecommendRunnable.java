/*
 * Defers one exchange request: when run, it passes the stored item to the fragment held by the
 * given RecommendHandler, through onExchangeRequested.
 */
package com.pelrofen.camcard.message.fragment;

class CardRecommendRunnable implements Runnable {
    final RecommendHandler loadTask;
    final CardRecommendListFragment.ExchangeItem target;

    CardRecommendRunnable(RecommendHandler loadtask, CardRecommendListFragment.ExchangeItem exchangeitem)
    {
        loadTask = loadtask;
        target = exchangeitem;
    }

    @Override
    public void run() {
    	loadTask.fragment.onExchangeRequested(target);
    }
}
