package com.pelrofen.camcard.cloudsync;

import android.app.Activity;

import com.pelrofen.camcard.cloudsync.entity.SyncedCardData;
import com.pelrofen.camcard.cloudsync.entity.SyncedCardResponse;
import com.pelrofen.tianshu.TianShuAPI;

import java.util.Arrays;
import java.util.List;

/**
 * Loads one page of the cards synced to the third party (page 0 replaces the list) and shows it
 * on the main thread; a full page means there may be more.
 */
class SyncedCardLoadTask implements Runnable {
    final ThirdPartySyncedCardFragment fragment;
    final String syncSource;
    final int page;
    final int pageSize;

    SyncedCardLoadTask(ThirdPartySyncedCardFragment fragment, String syncSource, int page, int pageSize) {
        this.fragment = fragment;
        this.syncSource = syncSource;
        this.page = page;
        this.pageSize = pageSize;
    }

    @Override
    public void run() {
        final List<SyncedCardData> cards = load(syncSource, page, pageSize, null);
        Activity activity = fragment.getActivity();
        if (cards == null || activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (page == 0) {
                    fragment.normalCards.clear();
                }
                fragment.normalPage = page;
                fragment.normalLoadDone = true;
                fragment.normalHasMore = cards.size() == pageSize;
                fragment.normalCards.addAll(cards);
                fragment.normalAdapter.setCards(fragment.normalCards);
                fragment.normalAdapter.notifyDataSetChanged();
                fragment.showNormalEmpty(fragment.normalCards.isEmpty());
            }
        });
    }

    /** One page of synced cards, filtered by name when one is given; null when the query failed. */
    static List<SyncedCardData> load(String syncSource, int page, int pageSize, String name) {
        try {
            SyncedCardResponse response = TianShuAPI.getSyncedCards(syncSource, page, pageSize, name);
            if (response != null && response.data != null) {
                return Arrays.asList(response.data);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return new java.util.ArrayList<>();
    }
}
