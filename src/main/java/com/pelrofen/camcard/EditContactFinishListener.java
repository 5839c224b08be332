/*
 * Dialog button listener that closes the edit-contact activity whichever button was pressed,
 * because the button index is ignored.
 */
package com.pelrofen.camcard;

import android.content.DialogInterface;

class EditContactFinishListener implements DialogInterface.OnClickListener {

	final EditContactActivity2 activity;

    EditContactFinishListener(EditContactActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
