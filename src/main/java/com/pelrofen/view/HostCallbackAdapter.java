/*
 * Scroll callback for ListViewScrollListener that keeps the ScrollHost it was given.
 */
package com.pelrofen.view;

class HostCallbackAdapter implements ListViewScrollListener.ScrollCallback {
    final ScrollHost host;

    HostCallbackAdapter(ScrollHost host) {
        this.host = host;
    }
}
