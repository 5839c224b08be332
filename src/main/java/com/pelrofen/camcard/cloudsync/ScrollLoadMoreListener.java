/*
 * Loads the next page of synced cards when scrolling stops on the list's last row. It asks for 20
 * cards, from normalPage plus one.
 */
package com.pelrofen.camcard.cloudsync;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/** The synced-card list asks for its next page when scrolled to the end. */
class ScrollLoadMoreListener extends RecyclerView.OnScrollListener {
    final ThirdPartySyncedCardFragment fragment;

    ScrollLoadMoreListener(ThirdPartySyncedCardFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
        LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
        // The cast assumes a LinearLayoutManager; with no layout manager set, nothing loads.
        if (newState == RecyclerView.SCROLL_STATE_IDLE && fragment.normalHasMore && manager != null
                && manager.findLastVisibleItemPosition() == manager.getItemCount() - 1) {
            // Cleared before the request so repeated idle stops on the last row start no second
            // load. The loader decides whether more pages remain.
            fragment.normalHasMore = false;
            fragment.loadCards(fragment.normalPage + 1, 20, fragment.syncSource);
        }
    }
}
