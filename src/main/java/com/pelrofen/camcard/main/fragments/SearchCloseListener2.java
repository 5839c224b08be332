package com.pelrofen.camcard.main.fragments;

import androidx.appcompat.widget.SearchView;

class SearchCloseListener2 implements SearchView.OnCloseListener {
    final PeopleFragment fragment;

    SearchCloseListener2(PeopleFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onClose() {
        fragment.onSearchClosed();
        // The list comes back whole: the search click listener stopped the card loader.
        fragment.initLoaders(true);
        // Returning false keeps SearchView's own close handling, which clears the query and
        // collapses the view.
        return false;
    }
}
