package com.pelrofen.camcard.cardholder;

import android.content.DialogInterface;
import android.widget.EditText;

/** The card list's new-group answer: a group of the typed name is made (CardHolderList.createGroup checks it). */
class NewGroupListener implements DialogInterface.OnClickListener {
    private final CardHolderList list;
    private final EditText nameEdit;

    NewGroupListener(CardHolderList list, EditText nameEdit) {
        this.list = list;
        this.nameEdit = nameEdit;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        list.createGroup(nameEdit.getText().toString());
    }
}
