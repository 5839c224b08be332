/*
 * Loads the next batch of failed items once the list stops with its last item fully visible, but
 * only if the last scroll moved downward. onScrolled stores that direction in the activity's
 * searchMode flag: dy > 0 sets it, and dy of zero or less clears it.
 */
package com.pelrofen.camcard.cloudsync;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelrofen.camcard.Util;

class ThirdPartySyncedFailScrollListener extends RecyclerView.OnScrollListener
{
    final ThirdPartySyncedFailActivity syncedFailActivity;
    ThirdPartySyncedFailScrollListener(ThirdPartySyncedFailActivity thirdPartySyncedFailActivity) {
        syncedFailActivity = thirdPartySyncedFailActivity;
    }
    @Override
    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
        try {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            // Example: with 20 items, the last fully visible position must be 19. A layout manager
            // that is not a LinearLayoutManager throws here, and the exception is only logged.
            if (newState == RecyclerView.SCROLL_STATE_IDLE && linearLayoutManager.findLastCompletelyVisibleItemPosition()
                    == linearLayoutManager.getItemCount() - 1 && syncedFailActivity.searchMode) {
                syncedFailActivity.loadFailed(false);
            }
        } catch (Exception e) {
            Util.error(ThirdPartySyncedFailActivity.TAG, e.toString());
        }
    }

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        syncedFailActivity.searchMode = dy > 0;
    }
}
