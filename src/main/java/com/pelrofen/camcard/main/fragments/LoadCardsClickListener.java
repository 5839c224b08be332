package com.pelrofen.camcard.main.fragments;

import android.text.TextUtils;
import android.view.View;

import com.pelrofen.log.LogAgent2;

class LoadCardsClickListener implements View.OnClickListener {
    final PeopleFragment fragment;

    LoadCardsClickListener(PeopleFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        LogAgent2.onEvent(100661);
        // Search mode is entered only with no search text and searchView.isIconified() false; otherwise only
        // the title is refreshed.
        if (TextUtils.isEmpty(fragment.searchText)&& !fragment.searchView.isIconified()) {
            fragment.getLoaderManager().destroyLoader(101);
            fragment.enterSearchMode();
        } else {
            fragment.refreshMainTitle();
        }
    }
}
