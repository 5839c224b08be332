/*
 * Dialog click handler that simply closes the ViewImageActivity, whichever button was pressed,
 * ignoring both dialog and which.
 */
package com.pelrofen.camcard;

import android.content.DialogInterface;

class ViewImageFinishListener implements DialogInterface.OnClickListener {

    final ViewImageActivity activity;

    ViewImageFinishListener(ViewImageActivity cardDetailV3Activity2) {
        this.activity = cardDetailV3Activity2;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
