package com.pelrofen.camcard.cardholder;

/**
 * Runs shortly after the card list is shown sorted by name or company: it builds the list's letter
 * index (CardHolderList.initCardPinyinInfo), which then marks the list ready for the floating
 * letter.
 */
class HideLettersTask implements Runnable {
    private final CardHolderList list;

    HideLettersTask(CardHolderList list) {
        this.list = list;
    }

    @Override
    public void run() {
        list.initCardPinyinInfo();
    }
}
