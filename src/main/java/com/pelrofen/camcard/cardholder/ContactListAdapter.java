/*
 * Builds the text of each card row in the group member chooser by querying the card's name and
 * company from the contact provider each time the row is bound. sortField decides which of the two
 * lines comes first, and whatever line the subclass's matchLine returns is added below them. The
 * search setters only store values; bindView here reads none of them, and only sortField changes
 * what it shows.
 */
package com.pelrofen.camcard.cardholder;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.provider.ProviderSyncHelper;

/**
 * The group member chooser's card rows: each card's name and company (company first when the list
 * is sorted by company, sortField 2); a search result row adds the field that matched. The row is
 * checked by the list (MulSelectListView).
 */
abstract class ContactListAdapter extends SimpleCursorAdapter {
    final SelectGroupMembers activity;
    String keyword;
    int searchType;
    String[] searchTypeLabels;
    boolean searchResult;
    /**
     * 1 puts the name line first and 2 puts the company first; any other value acts like 1.
     */
    int sortField = 1;

    ContactListAdapter(Context context, SelectGroupMembers activity, int layout, Cursor c, String[] from, int[] to) {
        super(context, layout, c, from, to, 0);
        this.activity = activity;
    }

    void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    void setSearchType(int searchType) {
        this.searchType = searchType;
    }

    void setSearchTypeLabels(String[] labels) {
        this.searchTypeLabels = labels;
    }

    void setSearchResult(boolean searchResult) {
        this.searchResult = searchResult;
    }

    void setSortField(int sortField) {
        this.sortField = sortField;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Column 0 of the list cursor is the card id, and each bind runs its own query of that
        // card's data rows.
        long cardId = cursor.getLong(0);
        String name = "";
        String company = "";
        Uri uri = ContentUris.withAppendedId(ProviderSyncHelper.ContactsDataColumns.PERSON_URI, cardId);
        Cursor data = context.getContentResolver().query(uri, new String[]{"content_mimetype", "data1", "data6"},
                "content_mimetype IN(1,4)", null, null);
        if (data != null) {
            while (data.moveToNext()) {
                // For each of name (data1 of mimetype 1) and company (data6 of mimetype 4), the
                // first row with a non-empty value wins and later rows are ignored; a null cursor
                // leaves both empty.
                if (data.getInt(0) == 1 && name.length() == 0 && data.getString(1) != null) {
                    name = data.getString(1);
                } else if (data.getInt(0) == 4 && company.length() == 0 && data.getString(2) != null) {
                    company = data.getString(2);
                }
            }
            data.close();
        }
        // With sortField 1, name "Li" and company "Acme", the text is "Li\nAcme"; with no company
        // it is just "Li".
        StringBuilder text = new StringBuilder(sortField == 2 ? company : name);
        String second = sortField == 2 ? name : company;
        if (second.length() > 0) {
            text.append('\n').append(second);
        }
        String match = matchLine(cursor);
        if (match != null) {
            text.append('\n').append(match);
        }
        ((TextView) view.findViewById(R.id.item_card_id)).setText(text);
    }

    /** The line that a search result row adds; null for none. */
    abstract String matchLine(Cursor cursor);
}
