/*
 * Saves the recommended card at position, marks it saved, and sends message 103 with that position
 * as arg1, so the handler can update the buttons and remove the row.
 */
package com.pelrofen.camcard.connections;

import android.os.Handler;

class SaveCardRunnable implements Runnable {
    final SysContactsRecommendFragment fragment;
    final int position;

    SaveCardRunnable(SysContactsRecommendFragment fragment, int position) {
        this.fragment = fragment;
        this.position = position;
    }

    @Override
    public void run() {
        SysContactsRecommendFragment.RecommendItem cardData = fragment.recommendList.get(position);
        fragment.saveRecommendCard(cardData);
        cardData.saved = true;
        Handler handler = fragment.handler;
        handler.sendMessage(handler.obtainMessage(103, position, 0));
    }
}
