/*
 * Acts as a NotifyingScrollView.ScrollListener and holds the ScrollHost it was built with.
 */
package com.pelrofen.view;

class ScrollListenerBridge implements NotifyingScrollView.ScrollListener {

    final ScrollHost host;

    ScrollListenerBridge(ScrollHost host) {
        this.host = host;
    }

}
