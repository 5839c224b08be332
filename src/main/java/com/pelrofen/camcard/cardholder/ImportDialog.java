/*
 * Five add-card labels fill a plain ListView that is set as the dialog's body, and the listener
 * receives the tapped row's position: 0 capture, 1 gallery, 2 e-mail signature, 3 by hand, 4 phone
 * contacts.
 */
package com.pelrofen.camcard.cardholder;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.pelrofen.camcard.StringIds;

/**
 * The card list's import dialog (2): the add-card ways (capture, gallery, e-mail signature, by
 * hand, phone contacts); a tap closes it and hands the row to the listener.
 */
class ImportDialog extends AlertDialog {

    ImportDialog(Context context, final DialogInterface.OnClickListener listener) {
        super(context);
        setTitle(StringIds.title_add_card);
        // The order of this array fixes the position numbers the listener receives, so adding or
        // moving an entry changes what each number means.
        String[] items = new String[]{
                context.getString(StringIds.import_capture), context.getString(StringIds.import_gallery),
                context.getString(StringIds.import_email_signature), context.getString(StringIds.import_manual),
                context.getString(StringIds.import_phone_contacts)
        };
        ListView listView = new ListView(context);
        listView.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, items));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dismissing first means the listener runs with this dialog already closed.
                dismiss();
                listener.onClick(ImportDialog.this, position);
            }
        });
        setView(listView);
    }
}
