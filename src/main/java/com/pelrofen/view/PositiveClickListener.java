/*
 * Forwards a view click on a CustomUnbindAccountDialog to the builder's positiveListener as
 * BUTTON_POSITIVE, then dismisses the dialog. positiveListener must be set before any click.
 */
package com.pelrofen.view;

import android.content.DialogInterface;
import android.view.View;

class PositiveClickListener implements View.OnClickListener {
    final CustomUnbindAccountDialog dialog;
    final CustomUnbindAccountDialog.Builder builder;

    PositiveClickListener(CustomUnbindAccountDialog.Builder builder, final CustomUnbindAccountDialog dialog) {
        this.builder = builder;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        builder.positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
        dialog.dismiss();
    }
}
