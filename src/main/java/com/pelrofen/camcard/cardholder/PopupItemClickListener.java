package com.pelrofen.camcard.cardholder;

import android.view.View;

import com.pelrofen.camcard.ViewIds;

/**
 * The old card view's LinkedIn items of its more-menu: the first sends the card's person a
 * LinkedIn message, the second searches LinkedIn for them. Without a stored LinkedIn sign-in the
 * login screen opens first, and its result (10 or 11) carries the action on.
 */
class PopupItemClickListener implements View.OnClickListener {
    private final ViewCard card;

    PopupItemClickListener(ViewCard card) {
        this.card = card;
    }

    @Override
    public void onClick(View v) {
        if (card.popupMenu.isShowing()) {
            card.popupMenu.dismiss();
        }
        boolean message = v.getId() == ViewIds.popup_item_rename;
        if (!ViewCard.checkLinkedInAuth(card)) {
            ViewCard.startLinkedInLogin(card, message ? 10 : 11);
        } else if (message) {
            card.sendLinkedInMessage();
        } else {
            card.openLinkedInSearch();
        }
    }
}
