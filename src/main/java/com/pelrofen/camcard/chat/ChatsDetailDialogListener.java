/*
 * Dials the phone number at the tapped index of the fragment's phoneNumbers array, so the dialog's
 * items must list the numbers in that same order.
 */
package com.pelrofen.camcard.chat;

import android.content.DialogInterface;

class ChatsDetailDialogListener implements DialogInterface.OnClickListener {
    final ChatsDetailFragment fragment;

    ChatsDetailDialogListener(ChatsDetailFragment f) {
        fragment = f;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.dial(fragment.phoneNumbers[which]);
    }
}
