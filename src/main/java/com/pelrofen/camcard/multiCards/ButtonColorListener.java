/*
 * Recolors the negative and positive buttons of an alert dialog from its show listener, because
 * getButton only returns them once the dialog is shown; any failure is printed and the buttons
 * keep their default colors.
 */
package com.pelrofen.camcard.multiCards;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;

class ButtonColorListener implements DialogInterface.OnShowListener {
    final AlertDialog dialog;

    ButtonColorListener(ItemClickListener itemClick, AlertDialog alertDialog) {
        this.dialog = alertDialog;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        try {
            //Changing neg button colors
            Button btnNegative = this.dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            btnNegative.setTextColor(0xff1da9ff);
            //Changing pos button colors
            Button btnPositive = this.dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            btnPositive.setTextColor(0xffff3824);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
