/*
 * Dismiss listener that passes a dialog's dismissal on to the caller's callback; ScannerUtils sets
 * it on the prompt shown when a scanned code is not a valid URL.
 */
package com.pelrofen.camcard.scanner;

import android.content.DialogInterface;

final class InvalidUrlDismissListener implements DialogInterface.OnDismissListener {
    final ScannerUtils.DismissCallback callback;

    InvalidUrlDismissListener(ScannerUtils.DismissCallback dismissCallback) {
        callback = dismissCallback;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        callback.onDismiss();
    }

}
