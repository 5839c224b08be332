/*
 * Shows a one-item copy dialog titled with text fixed when the listener was built. The pick goes
 * to ContactCopyListener, which reads that same text back.
 */
package com.pelrofen.camcard.cardinfo.views;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.pelrofen.BCRLite.R;

class ContactLongClickListener implements android.view.View.OnLongClickListener {

    final CardContactViewNewStyle holder;

    final String text;

    /**
     * Unlike the achievement and company listeners, the text is captured here rather than read
     * from a tag, so one instance serves one value.
     */
    ContactLongClickListener(CardContactViewNewStyle holder, String text) {
        super();
        this.holder = holder;
        this.text = text;
    }

    @Override
    public boolean onLongClick(View v) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(holder.context);
        dialogBuilder.setTitle(text);
        dialogBuilder.setItems(new String[]{holder.context.getString(R.string.c_copy)},
                new ContactCopyListener(this));
        AlertDialog dialog = dialogBuilder.create();
        dialog.show();
        // The long press is consumed, so lifting the finger does not also click the row.
        return true;
    }
}
