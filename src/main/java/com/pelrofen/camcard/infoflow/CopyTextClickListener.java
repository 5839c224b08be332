/*
 * Acts on the one-item copy menu that CopyTextLongClickListener builds. Item 0 puts the captured
 * text on the system clipboard and shows a copy-success toast through the adapter's fragment.
 */
package com.pelrofen.camcard.infoflow;

import android.content.DialogInterface;
import android.text.ClipboardManager;

import com.pelrofen.BCRLite.R;

import app.util.AppUtils;

class CopyTextClickListener implements DialogInterface.OnClickListener {

    final String text;
    final CopyTextLongClickListener owner;

    CopyTextClickListener(CopyTextLongClickListener owner, String text) {
        this.owner = owner;
        this.text = text;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == 0) {
            ClipboardManager clipboard = (ClipboardManager) this.owner.itemHolder.fragment.getActivity().getSystemService("clipboard");
            // With no clipboard service, nothing is copied and no toast appears.
            if (clipboard != null) {
                clipboard.setText(this.text);
                AppUtils.showFragmentToast(this.owner.itemHolder.fragment, R.string.c_msg_copy_sucess, 1);
            }
        }

    }
}
