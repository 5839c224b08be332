/*
 * Forwards a view click on a CustomUnbindAccountDialog to the builder's negativeListener as
 * BUTTON_NEGATIVE, then dismisses the dialog. negativeListener must be set before any click.
 */
package com.pelrofen.view;

import android.content.DialogInterface;
import android.view.View;

class NegativeClickListener implements View.OnClickListener {
    final CustomUnbindAccountDialog dialog;
    final CustomUnbindAccountDialog.Builder builder;

    NegativeClickListener(CustomUnbindAccountDialog.Builder builder, final CustomUnbindAccountDialog dialog) {
        this.builder = builder;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        builder.negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
        dialog.dismiss();
    }
}
