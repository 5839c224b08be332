package com.pelrofen.camcard.cardholder;

import android.view.View;
import android.widget.AdapterView;

/**
 * The sort dialog's rows (0 name, 1 date, 2 company): the tapped row is kept on the dialog's view
 * for the OK button.
 */
class SortItemClickListener implements AdapterView.OnItemClickListener {
    private final CardHolderList list;
    private final View sortView;

    SortItemClickListener(CardHolderList list, View sortView) {
        this.list = list;
        this.sortView = sortView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        sortView.setTag(position);
    }
}
