/*
 * Handles the copy item of ContactLongPressListener's dialog. It puts that listener's fixed text
 * on the clipboard and shows a copy-success toast through Util.
 */
package com.pelrofen.camcard.cardinfo.views;

import android.content.Context;
import android.content.DialogInterface;
import android.text.ClipboardManager;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.Util;

class ContactCopyConfirmListener implements DialogInterface.OnClickListener {

    final ContactLongPressListener holder;

    ContactCopyConfirmListener(ContactLongPressListener holder) {
        super();
        this.holder = holder;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Item 0 is the dialog's only entry. The clipboard service object extends the android.text
        // ClipboardManager imported here, so the cast below holds.
        if (which == 0) {
            // copy
            ClipboardManager cm = (ClipboardManager) holder.holder.context.getSystemService(Context
                    .CLIPBOARD_SERVICE);
            if (cm != null) {
                cm.setText((CharSequence) holder.text);
                Util.showToast(holder.holder.context, R.string.c_msg_copy_sucess, true);
            }
        }
    }
}
