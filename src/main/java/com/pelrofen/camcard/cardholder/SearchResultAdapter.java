package com.pelrofen.camcard.cardholder;

import android.content.Context;
import android.database.Cursor;

/**
 * The group member chooser's search results: each card's row also shows the detail that matched
 * the typed text (data1 of the matched row, detailProjection column 5), under the label of the
 * field searched.
 */
class SearchResultAdapter extends ContactListAdapter {
    SearchResultAdapter(Context context, SelectGroupMembers activity, int layout, Cursor c, String[] from, int[] to) {
        super(context, activity, layout, c, from, to);
    }

    @Override
    String matchLine(Cursor cursor) {
        if (!searchResult || cursor.getColumnCount() <= 5 || cursor.getString(5) == null) {
            return null;
        }
        String label = searchTypeLabels != null && searchType < searchTypeLabels.length ? searchTypeLabels[searchType] : null;
        return label == null ? cursor.getString(5) : label + ": " + cursor.getString(5);
    }
}
