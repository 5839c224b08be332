/*
 * Listener for ConnectionAdapter items that keeps the SearchCardFragment passed at construction.
 */
package com.pelrofen.camcard.search.newsearch;

final class ConnectionItemListener implements ConnectionAdapter.OnConnectionItemListener {
    final SearchCardFragment fragment;

    ConnectionItemListener(SearchCardFragment fragment) {
        this.fragment = fragment;
    }
}
