package com.pelrofen.tsapp;

import android.content.DialogInterface;

/** "Yes" to registering with a card when there is none yet: the card is captured first. */
class RegisterDialogClickListener implements DialogInterface.OnClickListener {
    final ChooseRegisterMethod activity;

    RegisterDialogClickListener(ChooseRegisterMethod activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.photoPath = activity.startCapture();
    }
}
