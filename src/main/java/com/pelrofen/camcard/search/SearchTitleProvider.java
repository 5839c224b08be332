/*
 * Supplies the owning fragment's indexSections as section text to IndexAdapter, read fresh on
 * every getText call.
 */
package com.pelrofen.camcard.search;

import com.pelrofen.camcard.main.fragments.IndexAdapter;

class SearchTitleProvider implements IndexAdapter.SectionTextSource {

    final SearchContentFragment fragment;

    SearchTitleProvider(SearchContentFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public CharSequence getText() {
        return fragment.indexSections;
    }
}
