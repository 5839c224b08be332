/*
 * Opens the Salesforce detail of the tapped card in the fragment's search results. Positions
 * outside searchCards are ignored, which can happen if the results were replaced after the tap.
 */
package com.pelrofen.camcard.cloudsync;

import android.view.View;

import com.pelrofen.camcard.cloudsync.adapter.SyncedCardAdapter;

/** A card of the search list opens its Salesforce detail. */
class FragmentSearchCardClickListener implements SyncedCardAdapter.OnCardClickListener {
    final ThirdPartySyncedCardFragment fragment;

    FragmentSearchCardClickListener(ThirdPartySyncedCardFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCardClick(View view, int position) {
        if (position >= 0 && position < fragment.searchCards.size()) {
            fragment.openCardDetail(fragment.searchCards.get(position));
        }
    }
}
