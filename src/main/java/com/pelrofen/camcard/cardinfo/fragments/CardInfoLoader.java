/*
 * Loads card info in two passes: first through loadECardInfo, then through fetchECardInfo with the
 * local upload time. Each accepted result replaces fragment.cardInfo and sends message 100 to the
 * UI handler.
 */
package com.pelrofen.camcard.cardinfo.fragments;

import com.pelrofen.camcard.data.ECardInfo;
import com.pelrofen.camcard.cardinfo.data.CardInfoData;

class CardInfoLoader implements Runnable {
    final CardViewFragment fragment;
    final String cardId;

    CardInfoLoader(CardViewFragment fragment, String cardId) {
        this.fragment = fragment;
        this.cardId = cardId;
    }

    @Override
    public void run() {
        ECardInfo localInfo = fragment.cardInfoLoader.loadECardInfo(cardId);
        long updateTime = 0L;
        if (localInfo != null) {
            updateTime = localInfo.upload_time;
            fragment.cardInfo = new CardInfoData(localInfo);
            fragment.uiHandler.sendEmptyMessage(100);
        }

        ECardInfo remoteInfo = fragment.cardInfoLoader.fetchECardInfo(cardId, updateTime);
        // Example: with local 500 and remote 500 the local copy stays shown, while remote 600
        // replaces it. With no local info, updateTime stays 0, so any positive remote time wins.
        if (remoteInfo != null && remoteInfo.upload_time > updateTime) {
            fragment.cardInfo = new CardInfoData(remoteInfo);
            fragment.uiHandler.sendEmptyMessage(100);
        }
    }
}
