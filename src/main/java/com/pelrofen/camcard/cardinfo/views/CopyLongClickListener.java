/*
 * Long-press handler for resume rows that shows a dialog titled with the row's text, with a single
 * Copy item handled by ClipboardCopyListener.
 */
package com.pelrofen.camcard.cardinfo.views;

import android.view.View;

import com.pelrofen.BCRLite.R;

class CopyLongClickListener implements View.OnLongClickListener {
    final CardPersonResumeView view;

    CopyLongClickListener(CardPersonResumeView cardViewPersonResume) {
        this.view = cardViewPersonResume;
    }

    @Override
    public boolean onLongClick(View v) {
        // The tag must be a String or null; any other type throws ClassCastException here.
        final String labelClicked =  (String)v.getTag();
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(view.context);
        builder.setTitle(labelClicked);
        builder.setItems(
                new String[] { view.context.getString(R.string.c_copy), },
                new ClipboardCopyListener(this, labelClicked)
        );
        builder.create().show();
        // The long press is consumed, so lifting the finger does not also open the row's page.
        return true;
    }
}
