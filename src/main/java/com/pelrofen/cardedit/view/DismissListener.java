/*
 * Dismiss listener with an empty body, package-private and final, so it is usable only inside this
 * package.
 */
package com.pelrofen.cardedit.view;

import android.content.DialogInterface;

final class DismissListener implements DialogInterface.OnDismissListener {
    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        // intentionally left as empty
    }
}
