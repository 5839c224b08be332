/*
 * Puts a card row's text on the clipboard when the first item of a copy dialog is picked, reaching
 * both the clipboard service and the toast through the context of the holder's info view.
 */
package com.pelrofen.camcard.cardinfo.views;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.pelrofen.BCRLite.R;

/**
 * Handles the single copy item of CardInfoCopyListener's dialog: index 0 puts the row's text on
 * the clipboard.
 */
class CopyItemClickListener implements DialogInterface.OnClickListener {
    final CardInfoCopyListener holder;
    final String text;

    CopyItemClickListener(CardInfoCopyListener holder, String text) {
        this.holder = holder;
        this.text = text;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == 0) {
            ClipboardManager cm = (ClipboardManager) holder.infoView.context.getSystemService(Context.CLIPBOARD_SERVICE);
            // With no clipboard service, nothing is copied and no toast shows, so the toast only
            // ever confirms a copy that was made.
            if (cm != null) {
                cm.setText(text);
                Toast.makeText(holder.infoView.context, R.string.c_msg_copy_sucess, Toast.LENGTH_LONG).show();
            }
        }
    }
}
