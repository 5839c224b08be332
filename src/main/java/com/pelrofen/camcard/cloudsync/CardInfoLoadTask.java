/*
 * Loads a card's info twice, first from local storage and then from the server, and posts message
 * 1 to the activity's uiHandler each time new data lands in cachedCardData.
 */
package com.pelrofen.camcard.cloudsync;

import com.pelrofen.camcard.cardinfo.data.CardInfoData;
import com.pelrofen.camcard.data.ECardInfo;

class CardInfoLoadTask implements Runnable {
    final SalesForceCardDetailActivity activity;
    final String cardId;
    CardInfoLoadTask(SalesForceCardDetailActivity activity, String cardId) {
        this.activity = activity;
        this.cardId = cardId;}

    @Override
    public void run() {
        long localTime = 0;
        ECardInfo eCardInfo = activity.cardInfoManager.loadECardInfo(cardId);
        if (eCardInfo != null) {
            localTime = eCardInfo.upload_time;
            activity.cachedCardData = new CardInfoData(eCardInfo);
            activity.uiHandler.sendEmptyMessage(1);
        }
        // localTime is the local upload_time, or 0 with no local copy; e.g. local 100 and server
        // 150 replaces the data, while server 100 leaves it as it was.
        eCardInfo = activity.cardInfoManager.fetchECardInfo(cardId, localTime);
        if ((eCardInfo != null) && (eCardInfo.upload_time > localTime)) {
            activity.cachedCardData = new CardInfoData(eCardInfo);
            activity.uiHandler.sendEmptyMessage(1);
        }
    }
}
