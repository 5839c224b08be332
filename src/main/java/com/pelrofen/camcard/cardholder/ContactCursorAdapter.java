package com.pelrofen.camcard.cardholder;

import android.content.Context;
import android.database.Cursor;

/** The group member chooser's rows without a search: name and company of each card. */
class ContactCursorAdapter extends ContactListAdapter {
    ContactCursorAdapter(Context context, SelectGroupMembers activity, int layout, Cursor c, String[] from, int[] to) {
        super(context, activity, layout, c, from, to);
    }

    @Override
    String matchLine(Cursor cursor) {
        return null;
    }
}
