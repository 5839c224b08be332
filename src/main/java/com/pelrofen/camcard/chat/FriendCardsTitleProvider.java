/*
 * Gives the index adapter its alphabet by returning the fragment's searchQuery, which
 * FriendCardsCursorLoader sets after each load.
 */
package com.pelrofen.camcard.chat;

import com.pelrofen.camcard.main.fragments.IndexAdapter;

class FriendCardsTitleProvider implements IndexAdapter.SortTextProvider {

    final FriendCardsListFragment fragment;

    FriendCardsTitleProvider(FriendCardsListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public CharSequence getAlphabet() {
        return this.fragment.searchQuery;
    }

}
