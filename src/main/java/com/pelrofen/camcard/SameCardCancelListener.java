package com.pelrofen.camcard;

import android.content.DialogInterface;

/** "Save as new" of the same-card notice: the recognized card goes to the editor as a new card. */
class SameCardCancelListener implements DialogInterface.OnClickListener {
    final ImageProcessFragment fragment;

    SameCardCancelListener(ImageProcessFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.goToEdit(fragment.featureResult, null, null);
    }
}
