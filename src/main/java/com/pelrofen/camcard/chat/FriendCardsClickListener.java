/*
 * Click handler that hides the search overlay of the friend cards list fragment it holds.
 */
package com.pelrofen.camcard.chat;

import android.view.View;

class FriendCardsClickListener implements View.OnClickListener {

    final FriendCardsListFragment fragment;

    FriendCardsClickListener(FriendCardsListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.hideSearchOverlay();
    }
}
