/*
 * Cancel handler for the attachment delete dialog. It adds nothing to the dialog's own dismissal.
 */
package com.pelrofen.cardedit;

import android.content.DialogInterface;

final class DeleteCancelListener implements DialogInterface.OnClickListener {

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
    }
}
