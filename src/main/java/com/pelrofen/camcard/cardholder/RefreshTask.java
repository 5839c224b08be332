package com.pelrofen.camcard.cardholder;

/**
 * Runs shortly after a card list is shown (the card holder list or the group member chooser): it
 * rebuilds the list's letter index (initCardPinyinInfo), which marks the list ready again.
 */
class RefreshTask implements Runnable {
    private final CardHolderList list;
    private final SelectGroupMembers members;

    RefreshTask(CardHolderList list) {
        this.list = list;
        this.members = null;
    }

    RefreshTask(SelectGroupMembers members) {
        this.list = null;
        this.members = members;
    }

    @Override
    public void run() {
        if (list != null) {
            list.initCardPinyinInfo();
        } else {
            members.initCardPinyinInfo();
        }
    }
}
