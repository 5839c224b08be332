package com.pelrofen.camcard.mycard;

import android.content.DialogInterface;

class FinishOnClickListener implements DialogInterface.OnClickListener {
    final MyCardQrCodeActivity activity;

    FinishOnClickListener(MyCardQrCodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Closes the activity whichever button was pressed.
        activity.finish();
    }
}
