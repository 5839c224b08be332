package com.pelrofen.camcard;

import android.content.DialogInterface;

/**
 * The yes button of the delete-back-side dialog (104): drops the card's back images and their
 * stored row.
 */
class DeleteBackSideListener implements DialogInterface.OnClickListener {
    final EditContactActivity2 activity;

    DeleteBackSideListener(EditContactActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        EditContactActivity2.clearCardImages(activity);
    }
}
