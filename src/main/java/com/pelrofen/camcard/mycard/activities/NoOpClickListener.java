/*
 * Dialog button handler that does nothing when pressed; the activity argument is not kept.
 */
package com.pelrofen.camcard.mycard.activities;

import android.content.DialogInterface;

class NoOpClickListener implements DialogInterface.OnClickListener {
    NoOpClickListener(EditCardEducationActivity activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
    }
}
