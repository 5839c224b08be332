/*
 * Drives the contact list of the chat-contact picker. onCreateLoader builds a query over card
 * data, or over the search table when search text is present, and leaves out the account's own
 * card. onLoadFinished marks rows of already chosen contacts as disabled, hands the cursor to the
 * adapter, toggles the empty view and checks the selected and disabled rows in the list. The
 * shared state is the fragment's search text, sort mode and selection sets, and disabledPositions
 * is rebuilt on every load.
 */
package com.pelrofen.camcard.chat;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import app.util.AppUtils;
import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.main.fragments.PeopleFragment;
import com.pelrofen.camcard.provider.ProviderSyncHelper;

import java.util.Iterator;

class SelectChatContactLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {
    final SelectChatContactFragment fragment;

    SelectChatContactLoaderCallbacks(SelectChatContactFragment owner) {
        this.fragment = owner;
    }

    @Override // androidx.loader.app.LoaderManager.LoaderCallbacks
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        String[] projection = {"_id", "sort_time", "sort_name_pinyin", "recognize_state", "sort_comapny_pinyin", "sync_state", "sync_cid", "cloud_task_display", "last_modified_time", "ecardid", "cardtype"};
        // Search rows add search, note, visit_log, visit_result and the name pinyins that the row's
        // search tag reads; used only with non-empty search text.
        String[] searchProjection = {"_id", "sort_time", "sort_name_pinyin", "recognize_state", "sort_comapny_pinyin", "sync_state", "sync_cid", "cloud_task_display", "last_modified_time", "search", "note", "ecardid", "cardtype", "visit_log", "visit_result", "sort_family_name_pinyin", "sort_given_name_pinyin"};
        BcrApplication application = (BcrApplication) this.fragment.getActivity().getApplicationContext();
        long currentAccId = application.getCurrentAccountId();
        // The subquery picks the account's default own card so that it can be left out of the
        // picker.
        String myCardSubQuery = "(SELECT def_mycard FROM accounts WHERE _id=" + currentAccId + ")";
        String selection = null;
        if (this.fragment.hasSearchQuery()) {
            selection = PeopleFragment.buildSearchWhere(this.fragment.searchText);
        }
        // With no positive account id, the own-card filter is skipped and selection stays the
        // search clause or null. For account 7 with a search, the pieces are, in order: the search
        // clause, " AND (", "_id", " NOT IN ", "(SELECT def_mycard FROM accounts WHERE _id=7)" and
        // ")".
        if (currentAccId > 0) {
            if (!TextUtils.isEmpty(selection)) {
                selection = AppUtils.newBuilderFour(selection, " AND (", "_id", " NOT IN ", myCardSubQuery).append(")").toString();
            } else {
                selection = AppUtils.concatFiveStrings("(", "_id", " NOT IN ", myCardSubQuery, ")");
            }
        }
        // The search URI and the wider projection are used only when a search is active and its
        // text is non-empty; otherwise plain card data is queried.
        Uri uri = (!this.fragment.hasSearchQuery() || TextUtils.isEmpty(this.fragment.searchText)) ? ProviderSyncHelper.CardDataAllColumns.CONTENT_URI : ProviderSyncHelper.CardSearchColumns.CONTENT_URI;
        String[] columns = (!this.fragment.hasSearchQuery() || TextUtils.isEmpty(this.fragment.searchText)) ? projection : searchProjection;
        return new ChatCursorLoader(this, this.fragment.getActivity(), uri, columns, selection, null, this.fragment.getSortOrder(this.fragment.sortMode));
    }

    @Override // androidx.loader.app.LoaderManager.LoaderCallbacks
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    @Override // androidx.loader.app.LoaderManager.LoaderCallbacks
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Positions refer to the new cursor, so the old set is cleared first.
        this.fragment.disabledPositions.clear();
        // A null or empty cursor skips the scan.
        if (cursor != null && cursor.moveToFirst()) {
            int syncCidIndex = cursor.getColumnIndex("sync_cid");
            int ecardIdIndex = cursor.getColumnIndex("ecardid");
            long startFilterTime = System.currentTimeMillis();
            // Rows of contacts that are already chosen get marked and locked
            do {
                String syncCid = cursor.getString(syncCidIndex);
                // A row is matched by user id. That id is ecardid, or, when ecardid is empty, the
                // id mapped from the row's sync_cid.
                if (this.fragment.preselectedUids != null && this.fragment.preselectedUids.size() > 0) {
                    String userId = cursor.getString(ecardIdIndex);
                    if (TextUtils.isEmpty(userId) && this.fragment.syncIdToUserId.containsKey(syncCid)) {
                        userId = (String) this.fragment.syncIdToUserId.get(syncCid);
                    }
                    if (this.fragment.preselectedUids.contains(userId)) {
                        this.fragment.disabledPositions.add(Integer.valueOf(cursor.getPosition()));
                        // Inside a do-while, continue jumps to the moveToNext condition. The
                        // cursor still advances, and the card check is skipped for this row.
                        continue;
                    }
                }
                if (this.fragment.preselectedCards != null && this.fragment.preselectedCards.size() > 0) {
                    Iterator cardIterator = this.fragment.preselectedCards.iterator();
                    while (cardIterator.hasNext()) {
                        String selectedCardId = (String) cardIterator.next();
                        // A preselected card id that ends with the row's sync_cid marks the row;
                        // for example, "x_123" matches sync_cid "123". A null sync_cid never
                        // matches, and break adds the position only once.
                        if (selectedCardId != null && syncCid != null && selectedCardId.endsWith(syncCid)) {
                            this.fragment.disabledPositions.add(Integer.valueOf(cursor.getPosition()));
                            break;
                        }
                    }
                }
            } while (cursor.moveToNext());
            Util.d("SelectChatContactFragment", AppUtils.newBuilderOf("filter selected cards cost:").append(System.currentTimeMillis() - startFilterTime).append("ms").toString());
        }
        this.fragment.contactAdapter.setShowSearchTag(this.fragment.hasSearchQuery());
        if (this.fragment.hasSearchQuery()) {
            this.fragment.contactAdapter.setSearchText(this.fragment.searchText);
        }
        this.fragment.contactAdapter.swapCursor(cursor);
        // A null or zero-row cursor shows the empty view.
        if (cursor == null || cursor.getCount() == 0) {
            this.fragment.emptyView.setVisibility(View.VISIBLE);
        } else {
            this.fragment.emptyView.setVisibility(View.GONE);
        }
        if (this.fragment.selectedCards != null && this.fragment.selectedCards.size() > 0) {
            int count = cursor != null ? cursor.getCount() : 0;
            for (int position = 0; position < count; position++) {
                // The item id is read past the list's header views and compared, as a CardInfo,
                // against the selected set.
                long id = this.fragment.listView.getItemIdAtPosition(this.fragment.listView.getHeaderViewsCount() + position);
                SelectChatContactFragment.CardInfo info = this.fragment.new CardInfo(id);
                if (this.fragment.selectedCards.contains(info)) {
                    this.fragment.listView.setItemChecked(position, true);
                }
            }
        }
        // Disabled rows are also set checked, so already chosen contacts appear ticked.
        Iterator it = this.fragment.disabledPositions.iterator();
        while (it.hasNext()) {
            Integer disabledPosition = (Integer) it.next();
            this.fragment.listView.setItemChecked(disabledPosition.intValue(), true);
        }
    }
}
