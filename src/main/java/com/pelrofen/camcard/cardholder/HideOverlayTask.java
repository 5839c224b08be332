package com.pelrofen.camcard.cardholder;

/** Runs 800 ms after the group member chooser's last scroll event: the floating letter goes away. */
class HideOverlayTask implements Runnable {
    private final SelectGroupMembers activity;

    HideOverlayTask(SelectGroupMembers activity, byte unused) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.hideOverlay();
    }
}
