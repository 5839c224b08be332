/*
 * Shows the picker's search overlay on click; the clicked view is not read.
 */
package com.pelrofen.camcard.chat;

import android.view.View;

class SelectContactClickListener implements View.OnClickListener {
    final SelectChatContactFragment fragment;

    SelectContactClickListener(SelectChatContactFragment owner) {
        this.fragment = owner;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        this.fragment.showSearchOverlay();
    }
}
