/*
 * Finishes the secretary activity when any button of the dialog it is bound to is pressed; which
 * is ignored.
 */
package com.pelrofen.camcard.mycard;

import android.content.DialogInterface;

class SecretaryCloseListener implements DialogInterface.OnClickListener {
    final SecretaryActivity activity;

    SecretaryCloseListener(SecretaryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
