package com.pelrofen.camcard.cardinfo.activities;

/**
 * Downloads the cards shared under the list screen's tarkey on a worker thread and tells its
 * handler: 100 lists them, 102 opens the expiry screen (expired, saved or deleted share), 101
 * reports a failed download.
 */
class ShareCardLoadRunnable implements Runnable {
    final SaveCardsListActivity activity;

    ShareCardLoadRunnable(SaveCardsListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            activity.sharedCardInfo = CardExchangeUtils.getSharedCardInfo(activity.tarKey);
            activity.cardsLoaded = true;
            int state = activity.sharedCardInfo.state;
            if (state == CardExchangeUtils.CARD_SHARE) {
                activity.handler.sendEmptyMessage(100);
            } else if (state == CardExchangeUtils.CARD_EXPIRED || state == CardExchangeUtils.CARD_SAVED
                    || state == CardExchangeUtils.CARD_DELETED) {
                activity.handler.sendEmptyMessage(102);
            }
        } catch (Exception e) {
            e.printStackTrace();
            activity.handler.sendEmptyMessage(101);
        }
    }
}
