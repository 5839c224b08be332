/*
 * Fetches one page of synced cards matching a name on the calling thread, then applies it on the
 * UI thread. Page 0 replaces the results and later pages append. A full page means more may
 * follow. Nothing changes if the fetch returns null or the fragment has left its activity.
 */
package com.pelrofen.camcard.cloudsync;

import android.app.Activity;

import com.pelrofen.camcard.cloudsync.entity.SyncedCardData;

import java.util.List;

/** Loads one page of the synced cards whose name matches the search, shown in the search list. */
class SearchLoadTask implements Runnable {
    final ThirdPartySyncedCardFragment fragment;
    final String syncSource;
    final int page;
    final int pageSize;
    final String name;

    SearchLoadTask(ThirdPartySyncedCardFragment fragment, String syncSource, int page, int pageSize, String name) {
        this.fragment = fragment;
        this.syncSource = syncSource;
        this.page = page;
        this.pageSize = pageSize;
        this.name = name;
    }

    @Override
    public void run() {
        // Runs on whatever thread started the task; only the apply step below moves to the UI
        // thread.
        final List<SyncedCardData> cards = SyncedCardLoadTask.load(syncSource, page, pageSize, name);
        Activity activity = fragment.getActivity();
        // A failed fetch or a detached fragment leaves the search state untouched, so
        // searchLoadDone is not set.
        if (cards == null || activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A result for an older keyword is dropped.
                if (!name.equals(fragment.searchKeyword)) {
                    return;
                }
                // Page 0 is a new search, so older results are dropped; later pages append.
                if (page == 0) {
                    fragment.searchCards.clear();
                }
                fragment.searchPage = page;
                fragment.searchLoadDone = true;
                // A full page means another may follow. For example, with a page size of 20, 20
                // cards back sets it true and 13 sets it false.
                fragment.searchHasMore = cards.size() == pageSize;
                fragment.searchCards.addAll(cards);
                fragment.searchAdapter.setCards(fragment.searchCards);
                fragment.searchAdapter.notifyDataSetChanged();
                // The empty view follows the whole result list, not just this page.
                fragment.showSearchEmpty(fragment.searchCards.isEmpty());
            }
        });
    }
}
