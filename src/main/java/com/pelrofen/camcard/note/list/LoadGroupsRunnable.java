/*
 * Builds the text of the note list's group row. It reads the groups of the card-holder account,
 * keeps those linked to the presenter's contact in the relationship table, stores the joined names
 * as presenter.groupItem, and posts a RefreshUiRunnable so the list refreshes on the UI thread.
 * Any exception ends the run after printing its stack trace, leaving groupItem unchanged and
 * posting nothing.
 */
package com.pelrofen.camcard.note.list;

import android.accounts.AuthenticatorDescription;
import android.database.Cursor;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.entity.AccountData;
import com.pelrofen.camcard.entity.GroupData;
import com.pelrofen.camcard.note.list.binder.GroupNoteItem;
import com.pelrofen.camcard.provider.ProviderSyncHelper;

import java.util.ArrayList;
import java.util.List;

class LoadGroupsRunnable implements Runnable {
    final NoteListPresenterImpl presenter;

    LoadGroupsRunnable(NoteListPresenterImpl presenter) {
        this.presenter = presenter;
    }

    @Override
    public void run() {
        try {
            if (presenter.context == null) {
                return;
            }
            ArrayList<GroupData> list = new ArrayList<>();
            AuthenticatorDescription authDesc = new AuthenticatorDescription(
                    "com.pelrofen.camcard.CardHolder", presenter.context.getPackageName(), R.string.btn_card_holder, R.drawable.icon, 0, 0);
            AccountData account = new AccountData(presenter.context, presenter.context.getString
                    (R.string.c_camcard_account_name), authDesc);
            List<GroupData> groups = account.getGroups();
            // Each result row holds one group id of the contact. The id is matched against the
            // account's groups by a linear scan, so an id with no matching group is skipped and an
            // id returned twice is listed twice.
            Cursor groupCursor = presenter.context.getContentResolver().query(ProviderSyncHelper.RelationshipColumns.CONTENT_URI, new String[]{"group_id"},
                    "contact_id = " + presenter.contactId, null, null);
            if (groupCursor != null) {
                int size = groups.size();
                while (groupCursor.moveToNext()) {
                    long groupId = groupCursor.getLong(0);
                    for (int i = 0; i < size; ++i) {
                        GroupData groupInfo = groups.get(i);
                        if (groupInfo.getId() == groupId) {
                            list.add(groupInfo);
                            break;
                        }
                    }
                }
                Util.closeCursor(groupCursor);
            }
            // Checked again after the query, so nothing is built or posted once the presenter has
            // no context or view.
            if (presenter.context == null || presenter.view == null) {
                return;
            }
            StringBuilder builder = new StringBuilder();
            // Names are joined with a comma and a space, e.g. groups Friends and Work give
            // "Friends, Work"; with no groups the set-group hint string is used instead.
            if (list.size() > 0) {
                for (GroupData data : list) {
                    if (builder.length() > 0) builder.append(", ");
                    builder.append(data.getName());
                }
            } else {
                builder.append(presenter.context.getString(R.string.cc_set_group_hint));
            }
            presenter.groupItem = new GroupNoteItem(builder.toString());
            NoteListFragment view = (NoteListFragment) presenter.view;
            view.getHostActivity().runOnUiThread(new RefreshUiRunnable(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
