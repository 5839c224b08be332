/*
 * Supplies the index bar's alphabet from the fragment's title, which ChatCursorLoader fills on
 * each load.
 */
package com.pelrofen.camcard.chat;

import com.pelrofen.camcard.main.fragments.IndexAdapter;

class SectionTitleProvider implements IndexAdapter.SortTextProvider {
    final SelectChatContactFragment fragment;

    SectionTitleProvider(SelectChatContactFragment owner) {
        this.fragment = owner;
    }

    @Override // com.pelrofen.camcard.main.fragments.IndexAdapter.SortTextProvider
    public CharSequence getAlphabet() {
        return this.fragment.title;
    }
}
