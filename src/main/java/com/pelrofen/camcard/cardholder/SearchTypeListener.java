package com.pelrofen.camcard.cardholder;

import android.content.DialogInterface;

/** The card list's field chooser: the picked field is searched from now on and the list follows. */
class SearchTypeListener implements DialogInterface.OnClickListener {
    private final CardHolderList list;

    SearchTypeListener(CardHolderList list) {
        this.list = list;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        list.searchType = which;
        dialog.dismiss();
        list.refreshCardList();
    }
}
