/*
 * Copies the company text chosen in CompanyLongClickListener's dialog to the system clipboard and
 * shows a long confirmation toast. It acts only on item 0, which is that dialog's single copy
 * entry.
 */
package com.pelrofen.camcard.cardinfo.views;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.pelrofen.BCRLite.R;

class CompanyCopyListener implements DialogInterface.OnClickListener {

    final CompanyLongClickListener holder;

    final String text;

    CompanyCopyListener(CompanyLongClickListener holder, String text) {
        super();
        this.holder = holder;
        this.text = text;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == 0) {
            ClipboardManager cm = (ClipboardManager) holder.view.context.getSystemService
                    (Context.CLIPBOARD_SERVICE);
            // A missing clipboard service leaves the clipboard untouched and shows no toast.
            if (cm != null) {
                cm.setText((CharSequence) text);
                Toast.makeText(holder.view.context, R.string.c_msg_copy_sucess, Toast.LENGTH_LONG).show();
            }
        }
    }
}
