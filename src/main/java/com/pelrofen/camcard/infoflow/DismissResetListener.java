/*
 * Clears the list's isDialogShowing flag whenever the dialog it is attached to is dismissed,
 * however that happens.
 */
package com.pelrofen.camcard.infoflow;

import android.content.DialogInterface;

class DismissResetListener implements DialogInterface.OnDismissListener {

    final MyInfoFlowList list;

    DismissResetListener(MyInfoFlowList list) {
        this.list = list;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        this.list.isDialogShowing = false;
    }
}
