/*
 * Behaves like the other education cancel handler: the pressed button cancels its dialog, and the
 * activity argument goes unused.
 */
package com.pelrofen.camcard.mycard.activities;

import android.content.DialogInterface;

class EducationCancelListener2 implements DialogInterface.OnClickListener {
    EducationCancelListener2(EditCardEducationActivity activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        dialog.cancel();
    }
}
