package com.pelrofen.camcard.cardholder;

import android.app.AlertDialog;
import android.content.Context;

import com.pelrofen.camcard.StringIds;

/**
 * The old card view's dialogs 1 and 2 (nothing in the app shows them): a plain alert whose one
 * button hands the answer to a ViewCardDialogListener.
 */
class ViewCardDialog extends AlertDialog {

    ViewCardDialog(Context context, ViewCardDialogListener listener) {
        super(context);
        setButton(BUTTON_POSITIVE, context.getString(StringIds.ok), listener);
    }
}
