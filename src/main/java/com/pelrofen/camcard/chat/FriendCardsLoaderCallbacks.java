/*
 * Builds the friend-card query for FriendCardsListFragment. Rows are limited to the cloud ids in
 * searchKey, narrowed further by the fragment's search text when it has one, and the account's own
 * card is left out. The search URI and the wider projection are used only while a search query
 * exists. When the load finishes, the search state is pushed to the adapter and the cursor is
 * swapped in.
 */
package com.pelrofen.camcard.chat;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.main.fragments.PeopleFragment;
import com.pelrofen.camcard.provider.ProviderSyncHelper;

class FriendCardsLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {

    final FriendCardsListFragment fragment;
    /**
     * Inserted verbatim into an SQL IN list, so it must already be a comma-separated list of SQL
     * literals.
     */
    final String searchKey;

    FriendCardsLoaderCallbacks(FriendCardsListFragment fragment, final String key2) {
        this.fragment = fragment;
        this.searchKey = key2;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        long accountId = ((BcrApplication) fragment.getActivity().getApplicationContext()).getCurrentAccountId();
        String col_cloud_id = "sync_cid";
        String[] projection = new String[]{"_id", "sort_time", "sort_name_pinyin",
                "recognize_state", "sort_comapny_pinyin", "sync_state", col_cloud_id, "cloud_task_display", "last_modified_time", "ecardid", "cardtype"};
        // Adds search, note, visit and name-part columns; it is paired with the search URI
        // whenever the fragment has a query.
        String[] projectionSearch = new String[]{"_id", "sort_time", "sort_name_pinyin",
                "recognize_state", "sort_comapny_pinyin", "sync_state", col_cloud_id, "cloud_task_display", "last_modified_time",
                "search", "note", "ecardid", "cardtype",
                "visit_log", "visit_result", "sort_family_name_pinyin", "sort_given_name_pinyin"};
        String selection = "";

        // Subquery that yields the account's default own card id, used below to exclude that card.
        String mCardId = "(SELECT def_mycard FROM accounts WHERE _id=" + accountId + ")";
        StringBuilder sqlExtra = new StringBuilder();
        if (fragment.hasSearchQuery()) {
            sqlExtra.append(PeopleFragment.buildSearchWhere(fragment.query));
            if (!TextUtils.isEmpty(searchKey)) {
                sqlExtra.append(" AND (").append(col_cloud_id).append(" IN (").append(searchKey).append("))");
            } else {
                // An empty key still produces IN (), so no row matches; the id filter is never
                // simply dropped.
                sqlExtra.append(" AND (").append(col_cloud_id).append(" IN ())");
            }
        } else {
            if (!TextUtils.isEmpty(searchKey)) {
                // Example: with no query, key 'x','y' and account 5, the final selection is
                // sync_cid IN ('x','y') AND (_id NOT IN (SELECT def_mycard FROM accounts WHERE
                // _id=5)).
                sqlExtra.append(col_cloud_id).append(" IN (").append(searchKey).append(")");
            } else {
                sqlExtra.append(col_cloud_id).append(" IN ()");
            }
        }
        // Leave out the account's own card
        if (accountId > 0) {
            String where = sqlExtra.toString();
            if (!TextUtils.isEmpty(where)) {
                sqlExtra.append(" AND ").append("(").append("_id").append(" NOT IN ").append(mCardId).append(")");
                selection = sqlExtra.toString();
            } else {
                sqlExtra.append("(").append("_id").append(" NOT IN ").append(mCardId).append(")");
                selection = sqlExtra.toString();
            }

        } else {
            selection = sqlExtra.toString();
        }
        Uri uri = fragment.hasSearchQuery() ? ProviderSyncHelper.CardSearchColumns.CONTENT_URI : ProviderSyncHelper.CardDataAllColumns.CONTENT_URI;

        // Rows are sorted by upper-cased name pinyin, with the newest created first among equal
        // names.
        return new FriendCardsCursorLoader(this, fragment.getActivity(), uri, fragment.hasSearchQuery() ? projectionSearch : projection, selection, null, "UPPER(sort_name_pinyin)  ASC , created_date  DESC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // The search tag and text are set before swapCursor, so the rows bound from the new cursor
        // already use them.
        fragment.adapter.setShowSearchTag(fragment.hasSearchQuery());
        if (fragment.hasSearchQuery()) {
            fragment.adapter.setSearchText(fragment.query);
        }
        fragment.adapter.swapCursor(cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

}
