/*
 * Dismiss listener whose onDismiss does nothing, for dialogs that need no work on closing.
 */
package com.pelrofen.cardedit.view;

import android.content.DialogInterface;

final class NoopDismissListener implements DialogInterface.OnDismissListener {
    NoopDismissListener() {
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
    }
}
