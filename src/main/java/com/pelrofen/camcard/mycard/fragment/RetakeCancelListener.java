/*
 * Closes the retake dialog and does nothing else; the fragment passed in is not kept.
 */
package com.pelrofen.camcard.mycard.fragment;

import android.content.DialogInterface;

/** Not retaking: the dialog closes. */
class RetakeCancelListener implements DialogInterface.OnClickListener {
    RetakeCancelListener(ProfileDetailInfoFragment fragment) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
