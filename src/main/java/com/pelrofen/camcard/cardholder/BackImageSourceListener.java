package com.pelrofen.camcard.cardholder;

import android.content.DialogInterface;
import android.content.Intent;

/**
 * The old card view's back-image chooser: the first item takes a photo (the capture screen in
 * batch mode, or the system camera), the second picks one from the gallery (result 19).
 */
class BackImageSourceListener implements DialogInterface.OnClickListener {
    private final ViewCard card;

    BackImageSourceListener(ViewCard card) {
        this.card = card;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == 0) {
            card.startCapture(false);
        } else {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            card.startActivityForResult(intent, 19);
        }
    }
}
