/*
 * Loads the group ids linked to one card and turns them into a comma-separated list of group names
 * for CardGroupAndNoteView. onCreateLoader queries the relationship table for the card's group_id
 * rows. onLoadFinished resolves each id against the groups of the app's own account, stores the
 * joined names on the view and asks it to reload its notes.
 */
package com.pelrofen.camcard.cardinfo.views;

import android.accounts.AuthenticatorDescription;
import android.database.Cursor;
import android.os.Bundle;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import app.util.AppUtils;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.entity.AccountData;
import com.pelrofen.camcard.entity.GroupData;
import com.pelrofen.camcard.provider.ProviderSyncHelper;

import java.util.List;

class GroupLoaderCallbacks implements LoaderManager.LoaderCallbacks {

    final CardGroupAndNoteView view;

    GroupLoaderCallbacks(CardGroupAndNoteView view) {
        super();
        this.view = view;
    }

    @Override
    public void onLoadFinished(Loader cloader, Object data) {
        Cursor cursor = (Cursor) data;
        StringBuilder names = new StringBuilder();
        if (cursor != null) {
            // An AccountData for the app's own account type, described by this authenticator
            // description, supplies the group list used for the lookup.
            AuthenticatorDescription mAuthDescription = new AuthenticatorDescription(
                    "com.pelrofen.camcard.CardHolder", view.context.getPackageName(),
                    R.string.btn_card_holder, R.drawable.icon, 0, 0);
            final String accounttype = view.context.getString(R.string.c_camcard_account_name);
            AccountData account = new AccountData(view.context.getApplicationContext(), accounttype,
                    mAuthDescription);
            List<GroupData> groupList = account.getGroups();
            if (groupList != null) {
                final int size = groupList.size();
                // Column 0 is group_id, the only projected column. Each id is matched linearly
                // against the group list, so the cost is rows times groups.
                if (cursor.moveToFirst()) {
                    do {
                        long groupId = cursor.getLong(0);
                        for (int i = 0; i < size; i++) {
                            GroupData groupData = groupList.get(i);
                            if (groupData.getId() == groupId) {
                                // Example: ids 3 and 7 that match groups named Work and Home yield
                                // Work, Home. An id with no matching group is skipped and adds no
                                // separator.
                                if (names.length() > 0) {
                                    names.append(", ");
                                }
                                names.append(groupData.getName());
                                break;
                            }
                        }
                    } while (cursor.moveToNext());
                }
            }
        }
        // A null cursor or a null group list still stores an empty string, and reloadNotes runs in
        // every case.
        view.groupNames = names.toString().trim();
        view.reloadNotes();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        String[] PROJECTION = new String[]{"group_id"};
        // The card id is concatenated into the selection, so rows are filtered by contact_id equal
        // to that number.
        String where = AppUtils.newBuilderOf("contact_id = ").append(view.cardId).toString();
        return new CursorLoader(view.context,
                ProviderSyncHelper.RelationshipColumns.CONTENT_URI,
                PROJECTION, where, null, null);
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }
}
