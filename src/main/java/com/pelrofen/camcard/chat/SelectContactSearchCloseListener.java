/*
 * Hides the picker's search overlay when the SearchView closes.
 */
package com.pelrofen.camcard.chat;

import androidx.appcompat.widget.SearchView;

class SelectContactSearchCloseListener implements SearchView.OnCloseListener {
    final SelectChatContactFragment fragment;

    SelectContactSearchCloseListener(SelectChatContactFragment owner) {
        this.fragment = owner;
    }

    @Override // androidx.appcompat.widget.SearchView.OnCloseListener
    public boolean onClose() {
        this.fragment.hideSearchOverlay();
        // Returning false lets SearchView carry out its own close handling as well.
        return false;
    }
}
