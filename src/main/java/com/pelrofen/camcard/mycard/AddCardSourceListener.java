package com.pelrofen.camcard.mycard;

import android.content.DialogInterface;

/** The my-card screen's add-card source dialog: camera, gallery, manual entry or email signature. */
class AddCardSourceListener implements DialogInterface.OnClickListener {
    private final MyCardActivity activity;

    AddCardSourceListener(MyCardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        MyCardActivity.onAddCardOptionSelected(activity, which);
    }
}
