/*
 * Relays the scroll view's rebound message on the handler's thread. It records the current scroll
 * position on BlockableScrollView and reports it to the registered scroll listener.
 */
package com.pelrofen.camcard.cardinfo.views;

import android.os.Handler;
import android.os.Message;

class ScrollHandler extends Handler {

    final BlockableScrollView scrollView;

    ScrollHandler(BlockableScrollView scrollView) {
        super();
        this.scrollView = scrollView;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg.what == this.scrollView.reboundMessage) {
            // With no listener, the offset is left unchanged and nothing is reported.
            if (this.scrollView.scrollListener != null) {
                this.scrollView.scrollOffset = this.scrollView.getScrollY();
                this.scrollView.scrollListener.onRebound(this.scrollView.scrollOffset);
            }
        }
    }
}
