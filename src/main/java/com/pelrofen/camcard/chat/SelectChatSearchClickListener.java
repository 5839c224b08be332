/*
 * Click handler for SelectChatContactFragment's search overlay: it logs the click and closes the
 * search if active. A click while search is inactive only logs.
 */
package com.pelrofen.camcard.chat;

import android.view.View;

import com.pelrofen.camcard.Util;

class SelectChatSearchClickListener implements View.OnClickListener {

    final SelectChatContactFragment fragment;

    SelectChatSearchClickListener(SelectChatContactFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        Util.d("SelectChatContactFragment", "click search ovarlay");
        if (fragment.isSearchActive()) {
            fragment.closeSearch();
        }
    }

}
