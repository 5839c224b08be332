package com.pelrofen.camcard.cardholder;

/** Queries and shows the card list again (search text, group and sort as they stand). */
class RefreshTask implements Runnable {
    private final CardHolderList list;

    RefreshTask(CardHolderList list) {
        this.list = list;
    }

    @Override
    public void run() {
        list.refreshCardList();
    }
}
