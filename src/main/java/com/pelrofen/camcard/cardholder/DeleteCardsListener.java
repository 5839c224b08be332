package com.pelrofen.camcard.cardholder;

import android.content.DialogInterface;

import java.util.ArrayList;

/**
 * The card list's delete answer: the cards are deleted on a worker thread under the delete
 * progress dialog (13); deleteCards reports to the list's handler, which closes it.
 */
class DeleteCardsListener implements DialogInterface.OnClickListener {
    private final CardHolderList list;
    private final int size;
    private final ArrayList cardIds;

    DeleteCardsListener(CardHolderList list, int size, ArrayList cardIds) {
        this.list = list;
        this.size = size;
        this.cardIds = new ArrayList(cardIds);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (size <= 0) {
            return;
        }
        list.maxProgress = 100;
        list.showDialog(13);
        new Thread(new Runnable() {
            @Override
            public void run() {
                list.deleteCards(cardIds);
            }
        }).start();
    }
}
