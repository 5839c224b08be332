/*
 * Runs the card query for the search view off the UI thread, then hands the result back on the UI
 * thread. The group id, sort order, extended-mode flag and filter key come from the presenter's
 * view, and they decide the selection, the projection and which ContactsHelper query runs. When an
 * account is signed in, its own card and hidden cards are excluded. The cursor then goes to the UI
 * thread, where the sort title is stored on the presenter before a CursorUpdateTask delivers both
 * to the view.
 */
package com.pelrofen.camcard.search.database;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;

import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.main.fragments.PeopleFragment;
import com.pelrofen.camcard.provider.CardContract;

import app.provider.ContactsHelper;

class CursorQueryTask implements Runnable {

    final DatabasePresenter presenter;

    CursorQueryTask(DatabasePresenter presenter){
        this.presenter = presenter;
    }

    @Override
    public void run() {
        // Base columns, used when the view is not in extended mode.
        String[] CARD_PROJECTION = { "_id",
                "sort_time", "sort_name_pinyin",
                "recognize_state", "sort_comapny_pinyin",
                "sync_state", "sync_cid",
                "cloud_task_display","last_modified_time", "ecardid", "cardtype" ,
                "sort_family_name_pinyin","sort_given_name_pinyin"};
        // Extended mode adds the search, note, visit_log and visit_result columns to the base set.
        String[] CARD_PROJECTION_EXTENDED = { "_id",
                "sort_time", "sort_name_pinyin",
                "recognize_state", "sort_comapny_pinyin", "sync_state",
                "sync_cid", "cloud_task_display", "last_modified_time",
                "search", "note", "ecardid", "cardtype","visit_log", "visit_result" ,"sort_family_name_pinyin","sort_given_name_pinyin"};
        Uri uri = CardContract.CardTable.CONTENT_URI;
        long group_id = presenter.view.getGroupId();
        String sortOrder = presenter.view.getSelection();
        // These two groups ignore the view's ordering and always use buildSortOrder(1, 1), which
        // gives "sort_time  DESC, UPPER(sort_name_pinyin) ASC".
        if (group_id == -4L || group_id == -5L) {
            sortOrder = presenter.buildSortOrder(1, 1);
        }

        String selection = null;
        // For group -4 the selection stays null, so the filter key is never applied there, and
        // extended mode changes only the projection.
        if (group_id == -4L) {
            presenter.view.isExtendedMode();
        } else {
            if (presenter.view.isExtendedMode()) {
                selection = PeopleFragment.buildSearchSelection(presenter.view.getFilterKey());//关键字查询
            }
        }

        // Group -6 drops any keyword selection, though the account exclusions below are still
        // added.
        if (-6L == group_id) {
            selection = null;
        }

        // The cast holds because DatabasePresenter's constructor only accepts an Activity as its
        // context.
        long mCurrentAccountId = ((BcrApplication) ((Activity) presenter.context).getApplication()).getCurrentAccountId();
        Util.d("DatabasePresenter", "CurrentAccountId :" + mCurrentAccountId);
        // Subquery that picks the current account's def_mycard id, so that card can be left out of
        // the results.
        String myCardIdFilter = "(select def_mycard from accounts where _id=" + mCurrentAccountId + ")";
        // With no account id above zero, no exclusions are added and the selection may remain
        // null, which means no filter.
        if (mCurrentAccountId > 0) {
            // exclude the account's own card and the cards listed by Util
            String trashCardsAndExchangeCards = Util.getHiddenCardIds(presenter.context);
            // A keyword selection is kept and the exclusions are joined to it with AND; the
            // recycle-state filter text is appended exactly as Util returns it.
            if (selection != null) {
                selection += " AND (" + "_id" + " NOT IN " + myCardIdFilter + ") AND (" + "_id" + " NOT IN " + trashCardsAndExchangeCards + ")"
                        + Util.getRecycleStateFilter(3);
            } else {
                selection = "(" + "_id" + " NOT IN " + myCardIdFilter + ") AND (" + "_id" + " NOT IN " + trashCardsAndExchangeCards + ")"
                        + Util.getRecycleStateFilter(3);
            }
        }

        Cursor cursor = null;
        // Each group id picks its own ContactsHelper query, and any id not listed here is passed
        // as a real group id to the group query.
        if (group_id == -1L) {
            if (presenter.view.isExtendedMode()) {
                cursor = ContactsHelper.queryAllCardsExtended(presenter.context, CARD_PROJECTION_EXTENDED, selection, null, sortOrder);
            } else {
                cursor = ContactsHelper.queryAllCards(presenter.context, CARD_PROJECTION, selection, null, sortOrder);
            }
        } else if (group_id == -4L) {
            if (presenter.view.isExtendedMode()) {
                cursor = ContactsHelper.queryContactedCardsExtended(presenter.context, CARD_PROJECTION_EXTENDED, selection, null, sortOrder);
            } else {
                cursor = ContactsHelper.queryContactedCards(presenter.context, CARD_PROJECTION, selection, null, sortOrder);
            }
        } else if (group_id == -2L) {
            if (presenter.view.isExtendedMode()) {
                cursor = ContactsHelper.queryRecycledCardsExtended(presenter.context, CARD_PROJECTION_EXTENDED, selection, null, sortOrder);
            } else {
                cursor = ContactsHelper.queryRecycledCards(presenter.context, CARD_PROJECTION, selection, null, sortOrder);
            }
        } else if (group_id == -5L) {
            if (presenter.view.isExtendedMode()) {
                cursor = ContactsHelper.queryUncontactedCardsExtended(presenter.context, CARD_PROJECTION_EXTENDED, selection, null, sortOrder);
            } else {
                cursor = ContactsHelper.queryUncontactedCards(presenter.context, CARD_PROJECTION, selection, null, sortOrder);
            }
        } else {
            if (presenter.view.isExtendedMode()) {
                cursor = ContactsHelper.queryGroupCardsExtended(presenter.context, CARD_PROJECTION_EXTENDED, selection, null, group_id, sortOrder);
            } else {
                cursor = ContactsHelper.queryGroupCards(presenter.context, CARD_PROJECTION, selection, null, group_id, sortOrder);
            }
        }


        // The sort title is computed on the UI thread just before CursorUpdateTask runs, and stored
        // on the presenter for CursorUpdateTask to read back.
        final Cursor resultCursor = cursor;
        // The update task keeps this query task so it can reach the presenter's view and context
        // later.
        final CursorUpdateTask updateTask = new CursorUpdateTask(this, resultCursor);
        ((Activity) presenter.context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The view computes the title from the cursor before the cursor is delivered, so
                // this reads the cursor on the UI thread.
                presenter.summary = presenter.view.getSortTitle(resultCursor);
                updateTask.run();
            }
        });
    }
}
