/*
 * Menu selection listener that casts each selected item to MenuEntry and forwards its item id to
 * performMenuAction. Any item of another type fails the cast.
 */
package com.pelrofen.camcard.cardinfo.fragments;

import app.capture.ItemSelectListener;
import app.capture.model.MenuEntry;

class CardDetailCallback implements ItemSelectListener {
    final CardViewFragment fragment;

    CardDetailCallback(CardViewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemSelected(Object item) {
        MenuEntry entry = (MenuEntry) item;
        CardViewFragment.performMenuAction(fragment, entry.getItemId());
    }
}
