/*
 * Dialog button listener that closes the secretary screen it was built with, whatever button was
 * pressed.
 */
package com.pelrofen.camcard.mycard;

import android.content.DialogInterface;

final class SecretaryFinishListener implements DialogInterface.OnClickListener {
    final SecretaryActivity secretary;

    SecretaryFinishListener(SecretaryActivity this$0) {
        secretary = this$0;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        secretary.finish();
    }
}
