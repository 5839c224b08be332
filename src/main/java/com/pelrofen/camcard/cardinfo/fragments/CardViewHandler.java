/*
 * Handler for CardViewFragment that dispatches codes 100, 101 and 102 to card refresh, button
 * refresh and exchange update. It drops every message once the activity is null or finishing.
 */
package com.pelrofen.camcard.cardinfo.fragments;

import android.os.Handler;
import android.os.Message;

// User interface handler
class CardViewHandler extends Handler {
    final CardViewFragment fragment;

    CardViewHandler(CardViewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        if (fragment.getActivity() == null || fragment.getActivity().isFinishing()) {
            return;
        }
        super.handleMessage(msg);
        switch (msg.what) {
            case 100:
                fragment.refreshCardInfo();
                break;
            case 101:
                // A null obj defaults the animate flag to false; ExchangeStatusNotifier and
                // ExchangeStatusUpdater both send true.
                boolean anim = msg.obj != null ? (Boolean) msg.obj : false;
                CardViewFragment.refreshButtons(fragment, fragment.scrollState, anim);
                break;
            case 102:
                String cardId = (String) msg.obj;
                fragment.onExchangeUpdated(cardId);
                break;
        }
    }

}
