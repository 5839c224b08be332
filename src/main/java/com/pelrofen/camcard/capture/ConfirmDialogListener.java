/*
 * Handles a two-item dialog choice. Item 0 logs action 5037 and starts registration, and item 1
 * logs 5038 and starts password recovery. Each then closes the dialog.
 */
package com.pelrofen.camcard.capture;

import android.content.DialogInterface;

import com.pelrofen.log.LogAgent2;

class ConfirmDialogListener implements DialogInterface.OnClickListener {
    final LoginAccountFragment fragment;

    ConfirmDialogListener(LoginAccountFragment fragment) {
        this.fragment = fragment;
    }

    public void onClick(DialogInterface dialog, int which) {
        // Any other value of which does nothing and leaves the dialog open.
        if (which == 0) {
            LogAgent2.logAction(5037);
            this.fragment.startRegisterForPassword(null);
            dialog.dismiss();
        } else if (which == 1) {
            LogAgent2.logAction(5038);
            this.fragment.startFindPassword(null);
            dialog.dismiss();
        }
    }
}
