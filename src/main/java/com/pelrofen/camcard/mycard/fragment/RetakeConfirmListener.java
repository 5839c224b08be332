package com.pelrofen.camcard.mycard.fragment;

import android.content.DialogInterface;

/** Retaking the own card's picture: the capture screen opens for the front. */
class RetakeConfirmListener implements DialogInterface.OnClickListener {
    final ProfileDetailInfoFragment fragment;

    RetakeConfirmListener(ProfileDetailInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.showBackImage = false;
        fragment.launchCardCapture();
    }
}
