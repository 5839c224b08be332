/*
 * Dialog button listener that does nothing, leaving the dialog's default dismissal.
 */
package com.pelrofen.camcard.mycard.fragment;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
