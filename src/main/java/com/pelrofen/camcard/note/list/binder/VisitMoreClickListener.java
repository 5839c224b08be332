/*
 * Opens the edit and delete more menu for a visit note after logging the tap with type 1;
 * VisitMoreMenuListener handles the choice and reaches the visit binder through this listener.
 */
package com.pelrofen.camcard.note.list.binder;

import android.content.Context;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.pelrofen.BCRLite.R;
import com.pelrofen.logagent.LogAgent;

class VisitMoreClickListener implements View.OnClickListener {

    final VisitNoteBinder owner;

    VisitMoreClickListener(VisitNoteBinder owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        LogAgent.action("CCGroupNotes", "select_note_more", LogAgent.json().add("type", 1).get());

        final Context context = v.getContext();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Index 0 must stay edit and index 1 delete, since VisitMoreMenuListener branches on the
        // tapped index.
        String[] items = {context.getString(R.string.card_edit), context.getString(R.string.card_delete)};
        builder.setItems(items, new VisitMoreMenuListener(this, context));
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }
}
