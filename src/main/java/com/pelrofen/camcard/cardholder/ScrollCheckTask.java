package com.pelrofen.camcard.cardholder;

/** Runs once the card list's scrolling has settled (800 ms): the floating first letter or date goes away. */
class ScrollCheckTask implements Runnable {
    private final CardHolderList list;

    ScrollCheckTask(CardHolderList list) {
        this.list = list;
    }

    @Override
    public void run() {
        list.hideFloatingLetter();
    }
}
