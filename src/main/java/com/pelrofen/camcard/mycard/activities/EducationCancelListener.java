/*
 * Dialog button handler that cancels the dialog it belongs to; the education activity passed in is
 * not kept.
 */
package com.pelrofen.camcard.mycard.activities;

import android.content.DialogInterface;

class EducationCancelListener implements DialogInterface.OnClickListener {
    EducationCancelListener(EditCardEducationActivity activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        dialog.cancel();
    }
}
