/*
 * Loads the next search page once the list stops scrolling with its last row visible, reading and
 * updating the fragment's paging fields (searchHasMore, searchPage, searchKeyword, syncSource).
 */
package com.pelrofen.camcard.cloudsync;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/** The search result list asks for its next page when scrolled to the end. */
class SearchScrollListener extends RecyclerView.OnScrollListener {
    final ThirdPartySyncedCardFragment fragment;

    SearchScrollListener(ThirdPartySyncedCardFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
        LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
        // The check runs only when scrolling settles to idle, and the cast assumes a
        // LinearLayoutManager; with no layout manager nothing happens.
        if (newState == RecyclerView.SCROLL_STATE_IDLE && fragment.searchHasMore && manager != null
                && manager.findLastVisibleItemPosition() == manager.getItemCount() - 1) {
            // Cleared before the request, so more idle events at the end don't ask for the same
            // page again while it loads.
            fragment.searchHasMore = false;
            fragment.searchCards(fragment.searchPage + 1, 20, fragment.searchKeyword, fragment.syncSource);
        }
    }
}
