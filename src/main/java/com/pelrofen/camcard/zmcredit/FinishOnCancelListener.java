/*
 * Button listener for a dialog. It cancels the dialog and also finishes the owning
 * ZmCreditCertifyActivity when the constructor flag is true.
 */
package com.pelrofen.camcard.zmcredit;

import android.content.DialogInterface;

class FinishOnCancelListener implements DialogInterface.OnClickListener {

    final ZmCreditCertifyActivity activity;
    final boolean finishOnCancel;

    FinishOnCancelListener(ZmCreditCertifyActivity activity, boolean finish) {

        this.activity = activity;
        finishOnCancel = finish;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        dialog.cancel();
        // When the flag is false, only the dialog closes and the activity stays open.
        if (finishOnCancel) {
            activity.finish();
        }
    }
}
