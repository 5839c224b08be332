package com.pelrofen.camcard.cardholder;

import android.content.Context;
import android.database.Cursor;
import android.widget.SimpleCursorAdapter;

/** BcrGroupSetting's group rows: each group's name bound into the multi-select row layout. */
class GroupCursorAdapter2 extends SimpleCursorAdapter {

    GroupCursorAdapter2(Context context, int layout, Cursor cursor, String[] from, int[] to) {
        super(context, layout, cursor, from, to);
    }
}
