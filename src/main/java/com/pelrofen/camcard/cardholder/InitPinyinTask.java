package com.pelrofen.camcard.cardholder;

/** Builds the group member chooser's letter index once its first list is shown. */
class InitPinyinTask implements Runnable {
    private final SelectGroupMembers activity;

    InitPinyinTask(SelectGroupMembers activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.initCardPinyinInfo();
    }
}
