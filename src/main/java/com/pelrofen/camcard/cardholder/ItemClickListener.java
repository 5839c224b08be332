package com.pelrofen.camcard.cardholder;

import android.view.View;
import android.widget.AdapterView;

/**
 * The card list's row taps: in selection mode the list has already checked the row and the
 * count is brought up to date; otherwise the card opens in the card viewer at its position.
 */
class ItemClickListener implements AdapterView.OnItemClickListener {
    private final CardHolderList list;

    ItemClickListener(CardHolderList list) {
        this.list = list;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (list.viewMode == ViewMode.MULTI_SELECT) {
            list.syncCheckedIds();
        } else {
            CardHolderList.lastSelectedPosition = position;
            list.openCard(id, false, position);
        }
    }
}
