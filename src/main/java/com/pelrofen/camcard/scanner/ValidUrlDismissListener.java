/*
 * Dismiss listener that passes a dialog's dismissal on to the caller's callback; ScannerUtils sets
 * it on the prompt shown when a scanned URL has the expected host but not an accepted type.
 */
package com.pelrofen.camcard.scanner;

import android.content.DialogInterface;

final class ValidUrlDismissListener implements DialogInterface.OnDismissListener {
    final ScannerUtils.DismissCallback callback;

    ValidUrlDismissListener(ScannerUtils.DismissCallback dismissCallback) {
        callback = dismissCallback;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        callback.onDismiss();
    }

}
