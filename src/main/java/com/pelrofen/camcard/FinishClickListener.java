/*
 * Dialog click handler that closes AddToDoActivity whichever button was pressed, because which is
 * ignored.
 */
package com.pelrofen.camcard;

import android.content.DialogInterface;

class FinishClickListener implements DialogInterface.OnClickListener {
    final AddToDoActivity activity;

    FinishClickListener(AddToDoActivity activity) {

        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
