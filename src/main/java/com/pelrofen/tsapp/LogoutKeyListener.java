package com.pelrofen.tsapp;

import android.content.DialogInterface;
import android.view.KeyEvent;

/** Back on the dialog closes the screen too, as the dialog is all of it. */
class LogoutKeyListener implements DialogInterface.OnKeyListener {
    final LogoutAccountActivity activity;

    LogoutKeyListener(LogoutAccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            dialog.dismiss();
            activity.finish();
            return true;
        }
        return false;
    }
}
