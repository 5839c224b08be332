/*
 * When the dialog button is clicked, clears pwdBox, unchecks the given check box and finishes the
 * activity without starting another one.
 */
package com.pelrofen.camcard;

import android.content.DialogInterface;
import android.widget.CheckBox;

class UnlockCancelListener implements DialogInterface.OnClickListener {
    final OpenInterfaceActivity activity;
    final CheckBox box;

    UnlockCancelListener(OpenInterfaceActivity activity, CheckBox box) {
        this.activity = activity;
        this.box = box;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.activity.pwdBox.setText("");
        box.setChecked(false);
        this.activity.finish();
    }

}
