/*
 * Handles the copy dialog built by CopyLongClickListener. Choosing its item puts the row's text on
 * the clipboard and shows a confirmation toast.
 */
package com.pelrofen.camcard.cardinfo.views;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.pelrofen.BCRLite.R;

class ClipboardCopyListener implements android.content.DialogInterface.OnClickListener {
    final CopyLongClickListener outer;
    final String text;

    ClipboardCopyListener(CopyLongClickListener outer, String labelClicked) {
        this.outer = outer;
        this.text = labelClicked;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Item 0 is the dialog's only entry, Copy. If the clipboard service is unavailable,
        // nothing is copied and no toast appears.
        switch (which) {
            case 0:
                ClipboardManager manager = (ClipboardManager) outer.view.context
                        .getSystemService(Context.CLIPBOARD_SERVICE);
                if (manager != null) {
                    manager.setText(text);
                    Toast.makeText(
                            outer.view.context,
                            R.string.c_msg_copy_sucess,
                            Toast.LENGTH_LONG
                    ).show();
                }
                break;
        }
    }
}
