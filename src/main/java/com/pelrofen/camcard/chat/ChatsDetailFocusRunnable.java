/*
 * Runs 200 ms after the chat input gains focus and hides the fragment's extra panel.
 */
package com.pelrofen.camcard.chat;

class ChatsDetailFocusRunnable implements Runnable {
    final ChatsDetailFocusListener holder;

    ChatsDetailFocusRunnable(ChatsDetailFocusListener owner) {
        this.holder = owner;
    }

    @Override
    public void run() {
        this.holder.fragment.hideExtraPanel();
    }
}
