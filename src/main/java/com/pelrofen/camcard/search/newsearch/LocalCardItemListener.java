/*
 * Listener for LocalCardAdapter items that keeps the SearchCardFragment passed at construction.
 */
package com.pelrofen.camcard.search.newsearch;

final class LocalCardItemListener implements LocalCardAdapter.OnLocalCardItemListener {
    final SearchCardFragment fragment;

    LocalCardItemListener(SearchCardFragment fragment) {
        this.fragment = fragment;
    }
}
