/*
 * Callbacks the database tasks use to read the search view's query settings and deliver the cursor
 * with its title.
 */
package com.pelrofen.camcard.search.view;

import android.database.Cursor;

public interface SearchResultView{

    void setSortTitle(Cursor cursor, CharSequence summary);

    CharSequence getSortTitle(Cursor cursor);

    boolean isExtendedMode();

    long getGroupId();

    String getSelection();

    String getFilterKey();
}
