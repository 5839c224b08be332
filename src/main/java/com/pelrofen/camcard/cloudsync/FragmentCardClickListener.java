/*
 * Opens the Salesforce detail of the tapped card in the fragment's normal list. Positions outside
 * normalCards are ignored, which can happen if the list changed after the tap.
 */
package com.pelrofen.camcard.cloudsync;

import android.view.View;

import com.pelrofen.camcard.cloudsync.adapter.SyncedCardAdapter;

/** A card of the normal list opens its Salesforce detail. */
class FragmentCardClickListener implements SyncedCardAdapter.OnCardClickListener {
    final ThirdPartySyncedCardFragment fragment;

    FragmentCardClickListener(ThirdPartySyncedCardFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCardClick(View view, int position) {
        if (position >= 0 && position < fragment.normalCards.size()) {
            fragment.openCardDetail(fragment.normalCards.get(position));
        }
    }
}
