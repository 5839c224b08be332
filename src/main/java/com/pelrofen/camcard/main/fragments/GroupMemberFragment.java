/*
 * Shows the cards of one group as a list that can be searched, multi-selected and acted on, and
 * hosts itself in a small activity that holds the fragment. The group id and name come from the
 * fragment arguments and pick which provider URI, filter and sort order the single cursor loader
 * (id 101) uses. Search text, the group id and the sort settings live in fields that the loader
 * callbacks read each time the loader is restarted, so any change to them only shows after
 * restartLoader(). Multi-selection runs through a platform ActionMode whose start and end toggle
 * the list's choice mode, the bottom panels and the adapter's choice flag together.
 */
package com.pelrofen.camcard.main.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.pelrofen.BCRLite.R;
import com.pelrofen.actionbar.ActionBarActivity;
import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.BcrCaptureActivity;
import com.pelrofen.camcard.Util;
import com.pelrofen.util.PermissionRequester;
import com.pelrofen.camcard.main.activitys.SelectGroupMembersActivity;
import com.pelrofen.camcard.main.interfaces.BaseCardHolderFragment;
import com.pelrofen.camcard.provider.ProviderSyncHelper;
import com.pelrofen.isshare.ColorResolver;
import com.pelrofen.log.LogAgent2;
import com.pelrofen.util.AccountUtil;
import com.pelrofen.util.CardSyncTask;

import java.util.ArrayList;

/**
 * Serves as the list's multi-choice listener, the search view's query listener, the click handler
 * for the overlay, header and add-member views, and the factory for views of a ViewSwitcher.
 */
public class GroupMemberFragment extends BaseCardHolderFragment implements
        AbsListView.MultiChoiceModeListener, SearchView.OnQueryTextListener,
        View.OnClickListener, ViewSwitcher.ViewFactory, RemoveGroupListener {
    /**
     * Used as a log tag and as the prefix of the fragment tag the host activity looks up.
     */
    static String TAG = "GroupMemberActivity";
    /**
     * The message code the count thread posts to uiHandler, carrying the count in arg1.
     */
    static int MSG_CARD_COUNT = 100;
    CharSequence searchHint;
    SearchView searchView;
    private Menu optionsMenu;
    ListView listView;
    View emptyView;
    private TextView emptySearchView;
    private View headerConfirmLayout;
    private TextView headerConfirmTitle;
    private TextView headerConfirmButton;
    private View searchOverlay;
    private View bottomActionModePanel;
    TextView toastView;
    CardListAdapter adapter;
    String searchText;
    ActionMode actionMode;
    /**
     * Read when the capture item is chosen: a value of 0 adds the "no_card_to_capture" extra to
     * the capture intent.
     */
    int cardCount;
    private View bottomPanel;
    private String groupName;
    private long groupId;
    private TextView addMemberView;
    /**
     * Stays null until the first restartLoader() call, which makes the loader be initialised once
     * and restarted on every later call.
     */
    private LoaderCallbacks loaderCallbacks = null;

    /**
     * A copy of groupId made in onCreateView; the default -1 selects the all-cards URIs in
     * onCreateLoader.
     */
    long selectedGroupId = -1;
    private String selectedGroupName = null;

    /**
     * Receives the card count from the background thread and runs the delayed focus-clearing
     * runnables on the main thread.
     */
    private Handler uiHandler = new GroupMemberHandler(this);

    int sortType = 0;
    /** The section letters of the cards loaded last (the loader works them out), for the fast scroll. */
    CharSequence alphabetText;
    /**
     * The sort kind from preferences (0, 1 or 2), forced to 1 for groups -4 and -5;
     * updateIndexToast picks the label column from it.
     */
    int sortTypeValue = 0;
    /**
     * Derived from the sort kind in onCreateView: kinds 0 and 2 give 0, kind 1 gives 1, and any
     * other kind leaves the default 1.
     */
    int sortOrder = 1;
    /**
     * An SQL ORDER BY clause built by PeopleFragment.getSortOrder; onCreateLoader replaces it for
     * groups -4 and -5.
     */
    String sortSelection = null;
    int scrollWidth = -1;
    boolean isSearchPending = false;
    /**
     * A one-shot flag: when set, the next options menu makes the search view start expanded and
     * then clears the flag.
     */
    boolean isSearchViewInitHidden = false;

    /**
     * Counts cards off the main thread, because Util.getCardCount takes a Context and may hit
     * storage, then hands the number to uiHandler instead of touching fields from the worker
     * thread.
     */
    private class CardCountTask implements Runnable {

        @Override
        public void run() {
            int num = Util.getCardCount(getActivity());
            Message msg = uiHandler.obtainMessage(MSG_CARD_COUNT);
            msg.arg1 = num;
            uiHandler.sendMessage(msg);
        }

    }

    /**
     * Hosts one GroupMemberFragment in R.id.fl_groupMember and routes Back and Up presses to it
     * first.
     */
    public static class GroupMemberActivity extends
            ActionBarActivity {
        private GroupMemberFragment fragment = null;

        @Override
        public void onBackPressed() {
            // Back first leaves multi-select, then closes an expanded search, and only after both
            // falls through to the default behaviour.
            if (fragment.listView.getChoiceMode() == ListView.CHOICE_MODE_MULTIPLE) {
                fragment.exitActionMode();
            } else if (fragment.searchView != null && fragment.isSearchActive()) {
                fragment.quitSearchMode();
            } else {
                super.onBackPressed();
            }
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.ac_group_member);
            // After a configuration change the fragment manager has already restored the fragment
            // under this tag, so a second one must not be added.
            fragment = (GroupMemberFragment) getSupportFragmentManager()
                    .findFragmentByTag(TAG + "groupMemberFagment");
            if (fragment != null) {
                return;
            }
            fragment = new GroupMemberFragment();
            Intent intent = getIntent();
            Bundle args = new Bundle();
            // The intent extras become the fragment arguments; onCreateView reads
            // "extra_group_name" and "extra_group_id" from them.
            if (intent.getExtras() != null) {
                args.putAll(intent.getExtras());
                fragment.setArguments(args);
            }
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(R.id.fl_groupMember, fragment, TAG + "groupMemberFagment");
            ft.commit();
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            switch (item.getItemId()) {
                case android.R.id.home:
                    // Up closes an expanded search instead of leaving the screen; otherwise the
                    // default handling runs.
                    if (fragment.isSearchActive()) {
                        fragment.quitSearchMode();
                        return true;
                    }
                    break;
            }
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Builds the cursor loader from the fragment's current group, search and sort fields and
     * pushes each result into the adapter, the title and the empty views.
     */
    class LoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {

            // The row count feeds the action bar title as name plus count, e.g. a group "Work"
            // with 12 rows shows "Work(12)", and the same count goes into the confirm header.
            int size = cursor.getCount();
            if (getActivity() != null) {
                ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(groupName + "(" + size + ")");
                headerConfirmTitle.setText(getString(R.string.cc_info_confirm_card_header, size));
            }
            // The adapter only highlights matches when a non-empty query is active, so the flag is
            // reset when search ends.
            if (isSearching()) {
                adapter.showSearchTag = true;
                adapter.setSearchText(searchText);
            } else {
                adapter.showSearchTag = false;
            }
            adapter.swapCursor(cursor);

            // The index toast is only refreshed when there is a first row to read.
            if (cursor.getCount() > 0) {
                updateIndexToast(cursor, false);
                showEmptyState(cursor.getCount());
            } else {
                showEmptyState(0);
            }

            // Fast scroll is turned on only once a cursor is in place, so the section letters
            // exist.
            listView.setFastScrollEnabled(true);
            // A reload can change the row count while selecting, so the title and
            // select-all/unselect-all items are recomputed; a NullPointerException here is logged
            // and ignored.
            if (actionMode != null) {
                try {
                    updateActionModeState(actionMode);
                } catch (NullPointerException e) {
                    Util.d(TAG, "NullPointerException updateCheckState()");
                    e.printStackTrace();
                }
            }

            // Clears the adapter's id cache once the new cursor is in place.
            adapter.clearIdCache();


        }

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle arg) {
            // Both column lists keep the same first five columns, so updateIndexToast can use
            // fixed indexes: 1 is sort_time, 2 is sort_name_pinyin and 4 is sort_comapny_pinyin.
            String[] Cols = new String[]{
                    "_id",
                    "sort_time",
                    "sort_name_pinyin",
                    "recognize_state",
                    "sort_comapny_pinyin",
                    "sync_state",
                    "sync_cid",
                    "cloud_task_display",
                    "last_modified_time",
                    "ecardid",
                    "cardtype",
                    "sort_family_name_pinyin",
                    "sort_given_name_pinyin"
            };

            // The search projection adds search, note, visit_log and visit_result to the normal
            // columns.
            String[] searchCols = new String[]{
                    "_id",
                    "sort_time",
                    "sort_name_pinyin",
                    "recognize_state",
                    "sort_comapny_pinyin",
                    "sync_state",
                    "sync_cid",
                    "cloud_task_display",
                    "last_modified_time",
                    "search",
                    "note",
                    "ecardid",
                    "cardtype",
                    "visit_log",
                    "visit_result",
                    "sort_family_name_pinyin",
                    "sort_given_name_pinyin"
            };

            Uri baseURi = ProviderSyncHelper.CardsColumns.CONTENT_URI;
            String sort = sortSelection;
            Uri uri = null;
            String searchsql = null;
            // Picks the URI from the group id, using the search variant while a non-empty query is
            // active: -1 uses the all-cards URIs, -4 the unconfirm URIs, -2 the no-group/out-group
            // URIs, -5 the latest URIs, and any other id the group URI with the id appended, e.g.
            // 42 gives GROUP_URI/42.
            if (selectedGroupId == -1L) {
                uri = isSearching() ? ProviderSyncHelper.CardSearchColumns.CONTENT_URI
                        : ProviderSyncHelper.CardDataAllColumns.CONTENT_URI;
            } else if (selectedGroupId == -4L) {
                uri = isSearching() ? ProviderSyncHelper.CardSearchColumns.UNCONFIRM_URI
                        : ProviderSyncHelper.CardDataAllColumns.UNCONFIRM_URI;
                if (!isSearching()) {
                    searchsql = "recognize_state<>3004 AND recognize_state<>4";
                } else {
                    searchsql = PeopleFragment.buildSearchWhere(searchText);
                }
            } else {
                if (selectedGroupId == -2L) {
                    if (isSearching()) {
                        uri = ProviderSyncHelper.CardSearchColumns.NO_GROUP_URI;
                    } else {
                        uri = ProviderSyncHelper.CardDataAllColumns.OUT_GROUP_URI;
                    }
                } else {
                    if (selectedGroupId == -5L) {
                        if (isSearching()) {
                            uri = ProviderSyncHelper.CardSearchColumns.LATEST_URI;
                        } else {
                            uri = ProviderSyncHelper.CardDataAllColumns.LATEST_ADDED_URI;
                        }
                    } else {
                        if (isSearching()) {
                            uri = ProviderSyncHelper.CardSearchColumns.GROUP_URI;
                        } else {
                            uri = ProviderSyncHelper.CardDataAllColumns.GROUP_URI;
                        }
                        uri = ContentUris.withAppendedId(uri, selectedGroupId);
                    }
                }
            }

            // Groups -4 and -5 ignore the saved sort and order by sort_time descending, then by
            // upper-cased name pinyin, and the adapter is told sort kind 1 so its sections match.
            if (selectedGroupId == -4L || selectedGroupId == -5L) {
                Util.d(TAG, "pos " + 1 + "\t " + 1);
                sort = new StringBuffer()
                        .append("sort_time ")
                        .append(" DESC")
                        .append(", UPPER(")
                        .append("sort_name_pinyin")
                        .append(") ASC").toString();
                adapter.sortType = 1;
                adapter.sortOrder = 1;
            } else {
                adapter.sortType = sortTypeValue;
                adapter.sortOrder = sortOrder;
            }

            // Sets the final where clause: outside group -4 it is the search clause while
            // searching, else null; in group -4 it is null when not searching and keeps the search
            // clause set above when searching.
            if (selectedGroupId == -4L) {
                if (!isSearching()) {
                    searchsql = null;
                }
            } else {
                if (isSearching()) {
                    searchsql = PeopleFragment.buildSearchWhere(searchText);
                } else {
                    searchsql = null;
                }
            }

            long user_id = ((BcrApplication) getActivity()
                    .getApplicationContext()).getCurrentAccountId();

            // A subquery reading def_mycard of the current account's row; with account 7 the rows
            // are limited by "(_id NOT IN (select def_mycard from accounts where _id=7))".
            String seq = "(select def_mycard from accounts where _id="
                    + user_id + ")";
            // The exclusion is only added when an account id above 0 exists, and it is ANDed onto
            // any search clause.
            if (user_id > 0) {
                if (searchsql == null) {
                    searchsql = "(" + "_id"
                            + " NOT IN " + seq + ")";
                } else {
                    searchsql = new StringBuilder(searchsql).append(" AND (")
                            .append("_id")
                            .append(" NOT IN ").append(seq).append(")")
                            .toString();
                }
            }

            String[] usedCols = null;
            if (!isSearching()) {
                usedCols = Cols;
            } else {
                usedCols = searchCols;
            }
            GroupMemberCursorLoader loader = new GroupMemberCursorLoader(GroupMemberFragment.this, getActivity(),
                    uri,
                    usedCols,
                    searchsql, null, sort);
            // Limits how often this loader delivers new results after content changes to once per
            // 1500 ms, which matters while many cards change at once.
            loader.setUpdateThrottle(1500L);
            return loader;
        }

        /**
         * Switches between the "no search result" text, the add-member empty view and neither,
         * based on the new row count.
         */
        public void showEmptyState(int curCardNum) {

            Util.info(TAG, "showGuideIfGroupEmpty curCardNum="
                    + curCardNum);

            // The no-result text only shows for a non-empty query with no rows; in every other
            // case it is hidden and the list's own empty view is unset.
            if (isSearching() && curCardNum <= 0) {
                emptySearchView.setVisibility(View.VISIBLE);
                emptySearchView.setText(R.string.cc_663_card_holder_reseach_result);
            } else {
                emptySearchView.setVisibility(View.GONE);
                listView.setEmptyView(null);
            }

            int visibility = View.GONE;
            // The add-member empty view needs no search, no rows in the cursor or adapter, and a
            // group other than -1 and -4.
            if (!isSearching() && curCardNum <= 0 && adapter != null && adapter.getCount() == 0
                    && selectedGroupId != -1L
                    && selectedGroupId != -4L) {
                visibility = View.VISIBLE;
            }

            emptyView.setVisibility(visibility);
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            // Drops the old cursor so the adapter holds no reference to a cursor the loader is
            // about to close.
            adapter.swapCursor((Cursor) null);

        }

    }

    @Override
    public View makeView() {
        TextView t = new TextView(getActivity());
        t.setGravity(Gravity.CENTER_VERTICAL);
        t.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_size_content));
        t.setTextColor(getResources().getColor(R.color.color_font_black));
        return t;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        Menu menu = mode.getMenu();
        // Select-all and unselect-all check or uncheck each adapter row, update the title with the
        // checked count, and swap which of the two items is visible.
        if (item.getItemId() == R.id.ic_card_btn_select_all) {
            long size = adapter.getCount();
            for (int i = 0; i < size; i++) {
                listView.setItemChecked(i, true);
            }
            mode.setTitle(getString(R.string.c_select_card_num,
                    listView.getCheckedItemIds().length));

            menu.findItem(R.id.ic_card_btn_select_all).setVisible(false);
            menu.findItem(R.id.ic_card_btn_unselect_all).setVisible(true);
            refreshAdapterSelection();
        } else if (item.getItemId() == R.id.ic_card_btn_unselect_all) {
            long size = adapter.getCount();
            for (int i = 0; i < size; i++) {
                listView.setItemChecked(i, false);
            }
            mode.setTitle(getString(R.string.c_select_card_num,
                    listView.getCheckedItemIds().length));

            menu.findItem(R.id.ic_card_btn_select_all).setVisible(true);
            menu.findItem(R.id.ic_card_btn_unselect_all).setVisible(false);
            refreshAdapterSelection();
        } else {
            // Every other action item needs the checked ids and goes through handleActionItem.
            handleActionItem(item, item.getItemId());
        }

        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The card count is read on a new thread each time the activity is created; the result
        // arrives through uiHandler.
        Thread cardCountThread = new Thread(new CardCountTask());
        cardCountThread.start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Util.info(TAG, "onActivityResult requestCode= " + requestCode + " resultCode=" + resultCode);
        // Every successful result first posts a focus-clearing runnable after 10 ms; results other
        // than OK change nothing.
        if (resultCode == Activity.RESULT_OK) {
            uiHandler.postDelayed(new DelayedClearFocusRunnable(this), 10);
            if (requestCode == 101) {
                exitActionMode();
            } else if (requestCode == 102) {
                // Request 102 returns the ids picked in SelectGroupMembersActivity; only a
                // non-empty array starts AddToGroupTask for the group on screen.
                long[] selectCards = data.getLongArrayExtra("SelectGroupMembers.selectIds");
                if (selectCards != null && selectCards.length > 0) {
                    AddToGroupTask regroup = new AddToGroupTask(selectCards,
                            selectedGroupId, this);
                    regroup.execute();
                }
            } else if (requestCode == 106) {
                // Request 106 reloads and ends selection, but only while the fragment is still
                // attached.
                if (!isDetached()) {
                    restartLoader();
                    exitActionMode();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        // A tap on the dark overlay behind an empty search closes the search.
        if (vid == R.id.rl_search_overlay) {
            if (isSearchActive()) {
                quitSearchMode();
            }

        } else if (vid == R.id.tv_header_confirm) {
            AccountUtil.showConfirmDialog(getActivity(), this);
        } else if (vid == R.id.tv_add_member && optionsMenu != null) {
            // The add-member text reuses the pick menu item's handler, so it only works after the
            // options menu exists and for group ids above 0.
            onOptionsItemSelected(optionsMenu.findItem(R.id.menu_item_pick_from_CH));
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        actionMode = mode;
        mode.setTitle(getString(R.string.c_select_card_num, 0));
        headerConfirmLayout.setVisibility(View.GONE);
        getActivity().getMenuInflater().inflate(R.menu.people_fragment_actionmode, menu);
        // Selection starts at zero items, so only select-all is offered at first.
        menu.findItem(R.id.ic_card_btn_unselect_all).setVisible(false);
        bottomActionModePanel.setVisibility(View.VISIBLE);
        bottomPanel.setVisibility(View.VISIBLE);

        // Each of the four bottom panel buttons gets its own click listener instance bound to this
        // fragment.
        int[] actionsId = new int[]{R.id.menu_item_regroup, R.id.menu_item_export,
                R.id.menu_item_save2system, R.id.menu_item_actionmode_more};
        for (int id : actionsId) {
            View view = bottomActionModePanel.findViewById(id);
            view.setOnClickListener(new GroupMemberClickListener(this));
        }
        return true;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.group_member_activity_menu, menu);
        MenuItem searchItem = menu.findItem(R.id.menu_item_search_cards);
        optionsMenu = menu;
        searchView = (SearchView) searchItem.getActionView();
        if (searchView != null) {
            // The first maximum width is replaced a few lines later by the display width, which
            // lets the expanded search view span the action bar.
            searchView.setMaxWidth(10000);
            searchView.setOnQueryTextListener(this);
            searchView.setIconified(true);
            searchView.setQueryHint(getString(R.string.c_card_holder_reseach_hint, selectedGroupName));
            searchView.setMaxWidth(getActivity().getWindowManager().getDefaultDisplay().getWidth());
            searchView.setOnCloseListener(new SearchCloseListener(this));
            searchView.setOnSearchClickListener(new GroupMemberButtonClickListener(this));
            if (isSearchViewInitHidden) {
                searchView.setIconifiedByDefault(false);
                isSearchViewInitHidden = false;
            }
        }
        // Groups -4, -5 and -2 hide and disable the capture and pick items; every other group
        // shows and enables them.
        if (groupId == -4L
                || groupId == -5L
                || groupId == -2L) {
            if (optionsMenu != null) {
                optionsMenu.findItem(R.id.menu_item_takePhoto_input)
                        .setVisible(false).setEnabled(false);
                optionsMenu.findItem(R.id.menu_item_pick_from_CH)
                        .setVisible(false).setEnabled(false);
            }
        } else {
            if (optionsMenu != null) {
                optionsMenu.findItem(R.id.menu_item_takePhoto_input)
                        .setVisible(true).setEnabled(true);
                optionsMenu.findItem(R.id.menu_item_pick_from_CH)
                        .setVisible(true).setEnabled(true);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fg_group_member, null, false);
        setHasOptionsMenu(true);
        // The arguments must be present here, since the group name and id are read from them
        // without a check.
        Bundle args = getArguments();
        groupName = args.getString("extra_group_name");
        groupId = args.getLong("extra_group_id");

        addMemberView = rootView.findViewById(R.id.tv_add_member);
        addMemberView.setOnClickListener(this);
        toastView = rootView.findViewById(R.id.tv_toast);
        bottomActionModePanel = rootView.findViewById(R.id.bottom_actionmode_panel);
        searchOverlay = rootView.findViewById(R.id.rl_search_overlay);
        searchOverlay.setOnClickListener(this);
        bottomActionModePanel.setVisibility(View.GONE);
        listView = rootView.findViewById(R.id.lv_people);
        emptyView = rootView.findViewById(R.id.empty_add_member);
        emptyView.setVisibility(View.GONE);
        ImageView emptyViewImg = rootView.findViewById(R.id.img_empty_view);
        // Group -2 hides the add-member text; both branches use the same empty image.
        if (groupId == -2L) {
            emptyViewImg.setImageResource(R.drawable.emptystatus_group);
            addMemberView.setVisibility(View.GONE);
        } else {
            emptyViewImg.setImageResource(R.drawable.emptystatus_group);
            addMemberView.setVisibility(View.VISIBLE);
        }

        emptySearchView = rootView.findViewById(R.id.tv_empty_search);
        headerConfirmLayout = rootView.findViewById(R.id.ll_header_confirm);
        headerConfirmTitle = headerConfirmLayout.findViewById(R.id.tv_header_confirm_title);
        headerConfirmButton = headerConfirmLayout.findViewById(R.id.tv_header_confirm);
        headerConfirmButton.setOnClickListener(this);
        bottomPanel = rootView.findViewById(R.id.bottom_panel);
        bottomPanel.setVisibility(View.GONE);

        listView.setMultiChoiceModeListener(this);
        listView.setOnItemLongClickListener(new GroupMemberLongClickListener(this));
        listView.setOnItemClickListener(new GroupMemberItemClickListener(this));
        int cardhold_sort = 1;
        // Groups -4 and -5 keep sort kind 1 instead of the saved "setting_sort_type" preference,
        // which also defaults to 1.
        if (groupId != -4L && groupId != -5L) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
            cardhold_sort = prefs.getInt("setting_sort_type", 1);
        }
        sortSelection = PeopleFragment.getSortOrder(getActivity(), cardhold_sort);
        adapter = new CardListAdapter(getActivity(), R.layout.people_list_item,
                null, new String[]{
                        "_id"
                }, new int[]{
                R.id.nameText
        }, new Handler(),
                IndexAdapter.IndexMode.Normal, new GroupMemberIndexProvider(this));

        sortTypeValue = cardhold_sort;
        if (cardhold_sort == 0) {
            sortOrder = 0;
        } else if (cardhold_sort == 1) {
            sortOrder = 1;
        } else if (cardhold_sort == 2) {
            sortOrder = 0;
        }
        adapter.sortType = cardhold_sort;
        adapter.sortOrder = sortOrder;

        listView.setAdapter(adapter);
        // Clicks inside list rows go through the adapter to GroupMemberPopupClickListener,
        // separate from the row click listener set above.
        adapter.setItemClickListener(new GroupMemberPopupClickListener(this));

        int scrollBarWidth = listView.getVerticalScrollbarWidth();
        scrollBarWidth = ColorResolver.convertSize(getActivity(), (float) scrollBarWidth);
        WindowManager wm = (WindowManager) getActivity()
                .getSystemService(Context.WINDOW_SERVICE);
        Point out = new Point();
        wm.getDefaultDisplay().getSize(out);
        // Stores the display width after ColorResolver.convertSize, for the touch and scroll
        // listeners.
        scrollWidth = ColorResolver.convertSize(getActivity(), (float) out.x);
        listView.setOnTouchListener(new GroupMemberTouchListener(this));
        listView.setOnScrollListener(new GroupMemberScrollListener(this));

        long gid = groupId;
        String name = groupName;
        Util.d(TAG, "onGroupSelect groupId " + gid + " name " + name);
        LogAgent2.traceEvent(100676, name);

        this.selectedGroupId = gid;
        this.selectedGroupName = name;
        // Only group -4 shows the confirm header and bottom panel outside selection.
        if (selectedGroupId == -4L) {
            bottomPanel.setVisibility(View.VISIBLE);
            headerConfirmLayout.setVisibility(View.VISIBLE);
        } else {
            headerConfirmLayout.setVisibility(View.GONE);
            bottomPanel.setVisibility(View.GONE);
        }
        if (searchView != null) {
            searchView.setQueryHint(getString(R.string.c_card_holder_reseach_hint, selectedGroupName));
        }
        // The first call here initialises loader 101; onResume then restarts it.
        restartLoader();
        return rootView;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {

        // An expanded search keeps the search view expanded after selection ends.
        if (isSearchActive()) {
            searchView.setIconifiedByDefault(false);
        }

        if (selectedGroupId == -4L) {
            bottomPanel.setVisibility(View.VISIBLE);
            headerConfirmLayout.setVisibility(View.VISIBLE);
        } else {
            bottomPanel.setVisibility(View.GONE);
            headerConfirmLayout.setVisibility(View.GONE);
        }

        searchView.setVisibility(View.VISIBLE);
        listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
        listView.clearChoices();
        bottomActionModePanel.setVisibility(View.GONE);
        adapter.choiceMode = false;
        adapter.notifyDataSetChanged();
        // Cleared last so onLoadFinished stops updating a finished mode.
        actionMode = null;
    }

    @Override
    public void onItemCheckedStateChanged(ActionMode mode, int position,
                                          long id, boolean checked) {
        // Each check change recomputes the title and select-all state from the list's checked ids.
        updateActionModeState(mode);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent = null;
        int menuId = item.getItemId();
        if (menuId == R.id.menu_item_manage_cards) {
            // Selection is only started when the list is not already in multiple choice, which
            // keeps a second press from starting a second mode.
            if (listView.getChoiceMode() != AbsListView.CHOICE_MODE_MULTIPLE) {
                LogAgent2.traceClick(100678);
                searchView.setVisibility(View.GONE);
                listView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
                actionMode = getActivity().startActionMode(this);
            }
        } else if (menuId == R.id.menu_item_takePhoto_input) {
            LogAgent2.traceClick(101011);
            // Capture is skipped when the application reports capture limits; the intent passes
            // the group so the new card can go into it.
            if (!((BcrApplication) getActivity().getApplication()).isCaptureLimited(getActivity())) {
                intent = new Intent(getActivity(), BcrCaptureActivity.class);
                intent.putExtra("INTENT_CAPTURE_CARD_FROM_CH", true);
                intent.putExtra("group_id", groupId);
                intent.putExtra("group_name", this.groupName);
                intent.putExtra("CardHolderList.isFromCardHolder", true);
                if (cardCount == 0) {
                    intent.putExtra("no_card_to_capture", true);
                }
                startActivity(intent, null);
            }
        } else if (menuId == R.id.menu_item_pick_from_CH) {
            LogAgent2.traceClick(101012);
            long gid = groupId;
            // Picking members needs a group id above 0, so groups with special negative ids never
            // open the picker.
            if (gid > 0) {
                intent = new Intent(getActivity(), SelectGroupMembersActivity.class);
                intent.putExtra("SelectGroupMembers.cateId", gid);
                intent.putExtra("SelectGroupMembers.orderType", sortSelection);
                intent.putExtra("EXTRA_SORT_TYPE", sortTypeValue);
                intent.putExtra("EXTRA_SORT_SQU", sortOrder);
                startActivityForResult(intent,
                        102,
                        null);
            }
        }
        // Returns false in every branch.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        Util.d(TAG, "ddebug onQueryTextChange searchtext " + newText);
        // Each keystroke stores the text and restarts the loader; the throttle on the loader does
        // not apply to restarts.
        searchText = newText;
        restartLoader();
        // An empty query in an expanded search view shows the overlay; any other text hides it so
        // results can be seen.
        if (TextUtils.isEmpty(searchText) && !searchView.isIconified()) {
            showSearchEntry();
        } else {
            hideSearchOverlay();
        }
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Submitting only hides the keyboard, because results already follow each text change.
        PermissionRequester.hideSoftInput(getActivity());
        return true;
    }


    /**
     * Callback received when a permissions request has been completed.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {


        // Sync only starts when request 123 included READ_CONTACTS and that permission now checks
        // as granted; the loop stops after the first match.
        if (requestCode == 123) {
            if (grantResults.length > 0) {
                for (int i = 0; i < permissions.length; i++) {
                    if (TextUtils.equals(permissions[i], Manifest.permission.READ_CONTACTS)
                            && ActivityCompat.checkSelfPermission(getActivity(), permissions[i]) == PackageManager.PERMISSION_GRANTED) {
                        new CardSyncTask(getActivity()).execute((ArrayList) AccountUtil.accounts);
                        return;
                    }
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on each resume so changes made on other screens show here.
        restartLoader();
    }

    /**
     * Restores the Up arrow and, for group -4, the confirm header, then hides the overlay.
     */
    final void onSearchExited() {
        if (getActivity() instanceof GroupMemberActivity) {
            final ActionBar actionBar = ((GroupMemberActivity) getActivity()).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
        }
        if (selectedGroupId == -4L) {
            headerConfirmLayout.setVisibility(View.VISIBLE);
        }
        hideSearchOverlay();
    }

    final void hideSearchOverlay() {
        searchOverlay.setVisibility(View.GONE);
    }

    final void showSearchEntry() {
        // Expanding an open search view runs its search click listener again, which calls this.
        if (searchView.isIconified()) {
            searchView.setIconified(false);
        }
        if (selectedGroupId == -4L) {
            headerConfirmLayout.setVisibility(View.GONE);
        }
        searchOverlay.setVisibility(View.VISIBLE);
        searchView.requestFocus();
    }

    /**
     * Turns on the adapter's choice flag and redraws rows so their check state matches the list.
     */
    private void refreshAdapterSelection() {
        adapter.choiceMode = true;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onTaskFinished() {
        if (isDetached()) {
            return;
        }
        restartLoader();
        exitActionMode();
    }

    /**
     * Leaves choice mode at once, clears focus after 10 ms, and finishes the mode, which runs
     * onDestroyActionMode.
     */
    void exitActionMode() {
        listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
        uiHandler.postDelayed(new ClearFocusRunnable(this), 10);
        if (actionMode != null) {
            actionMode.finish();
        }
    }

    /**
     * True while the search view is expanded, whether or not it has text.
     */
    public boolean isSearchActive() {
        if (searchView != null) {
            return !searchView.isIconified();
        }
        return false;
    }

    /**
     * True only when the search view is expanded and has text; the loader, adapter and empty views
     * use this, so an expanded empty search still loads the normal URI.
     */
    public boolean isSearching() {
        return (searchView != null && !searchView.isIconified() && !TextUtils
                .isEmpty(searchText));
    }

    /**
     * Does nothing before the options menu has created the search view.
     */
    public void quitSearchMode() {
        Util.info(TAG, "quitSearchMode");
        if (searchView != null) {
            searchView.setIconified(true);
            // The text is cleared before the query is set, so the search view is emptied without
            // submitting.
            searchText = null;
            searchView.setQuery(searchText, false);
            searchView.clearFocus();
            onSearchExited();
            PermissionRequester.hideSoftInput(getActivity());
        }
    }


    /**
     * Loader 101 is shared by every load; restarting it drops the old query and builds a new one
     * from the current fields.
     */
    public void restartLoader() {
        LoaderManager lm = LoaderManager.getInstance(this);

        if (loaderCallbacks == null) {
            loaderCallbacks = new LoaderCallbacks();
            lm.initLoader(101, null, loaderCallbacks);
        } else {
            lm.restartLoader(101, null, loaderCallbacks);
        }
    }

    /**
     * Shows the index label of the first visible row in the toast view.
     */
    void updateIndexToast(Cursor cursor, boolean checkPrevious) {
        // Header rows are subtracted so the position maps to a cursor row, and clamped at 0 when a
        // header is still visible.
        int firstIndex = listView.getFirstVisiblePosition()
                - listView.getHeaderViewsCount();
        if (firstIndex < 0) {
            firstIndex = 0;
        }
        String name = null;
        String curFirstLetter;
        // Sort kind 1 labels rows by the formatted sort_time of the first visible row.
        if (sortTypeValue == 1) {
            if (cursor != null && cursor.moveToPosition(firstIndex)) {
                curFirstLetter = toastView.getText().toString();
                name = IndexAdapter.formatTime(cursor.getString(1), false);
            } else {
                curFirstLetter = null;
            }
        } else {
            // Name sorting reads column 2 unless the name-order setting asks for family or given
            // name first, in which case the matching column is looked up by name; sort kind 2
            // reads column 4.
            int index = 2;
            if (sortTypeValue == 0) {
                if (!Util.isDefaultNameSort(getActivity())) {
                    if (Util.isSortLastFirst(getActivity())) {
                        if (cursor != null) {
                            index = cursor.getColumnIndex("sort_family_name_pinyin");
                        }
                    } else if (Util.isSortFirstLast(getActivity()) && cursor != null) {
                        index = cursor.getColumnIndex("sort_given_name_pinyin");
                    }
                }
            } else if (sortTypeValue == 2) {
                index = 4;
            }

            if (cursor != null && cursor.moveToPosition(firstIndex)) {
                String first = cursor.getString(index);
                curFirstLetter = toastView.getText().toString();
                String firstName = adapter.formatField(first, sortTypeValue);
                // Past the first row, the label only changes when the neighbour row, the next one
                // or the previous one when checkPrevious is set, has a different formatted value,
                // i.e. at a section edge; at row 0 the label is always set.
                if (firstIndex > 0) {
                    if (!checkPrevious ? cursor.moveToNext() : cursor.moveToPrevious()) {
                        String nextValue = cursor.getString(index);
                        if (!adapter.formatField(nextValue, sortTypeValue).equals(firstName)) {
                            name = firstName;
                        }
                    }
                } else {
                    name = firstName;
                }
            } else {
                curFirstLetter = null;
            }
        }

        // The toast text is only written when a new, non-empty label differs from the current one;
        // time labels drop their first five characters.
        if (name != null && name.length() > 0 && !TextUtils.equals(curFirstLetter, name)) {
            if (sortTypeValue == 1) {
                toastView.setText(name.substring(5));
            } else {
                toastView.setText(name);
            }
        }
    }

    private void updateActionModeState(ActionMode mode) {
        // When every row is checked, e.g. 5 of 5, only unselect-all is offered; with 3 of 5 only
        // select-all is.
        long[] selectCards = listView.getCheckedItemIds();
        int size = adapter.getCount();
        mode.setTitle(getString(R.string.c_select_card_num, selectCards.length));
        Menu menu = mode.getMenu();
        if (selectCards.length == size) {
            menu.findItem(R.id.ic_card_btn_select_all).setVisible(false);
            menu.findItem(R.id.ic_card_btn_unselect_all).setVisible(true);
        } else {
            menu.findItem(R.id.ic_card_btn_select_all).setVisible(true);
            menu.findItem(R.id.ic_card_btn_unselect_all).setVisible(false);
        }
        refreshAdapterSelection();
    }

    void handleActionItem(MenuItem item, int action) {

        // With nothing checked a toast is shown and no action runs.
        long[] selects = listView.getCheckedItemIds();
        if (selects == null || selects.length < 1) {
            Toast.makeText(getActivity(), R.string.no_card_select, Toast.LENGTH_SHORT).show();
            return;
        }
        // The ids are copied into an ArrayList so they can be passed as a Serializable in fragment
        // arguments.
        final ArrayList<Long> selectedCards = new ArrayList<>(selects.length);
        for (long id : selects) {
            selectedCards.add(id);
        }
        if (action == R.id.menu_item_regroup) {
            selectGroupForCards(selectedCards);
        } else if (action == R.id.menu_item_actionmode_more) {
            // The overflow dialog gets the current group id and the selected cards and reports
            // back to this fragment.
            CardMenuDialogFragment cmdf = new CardMenuDialogFragment();
            cmdf.setListener(this);
            Bundle b = new Bundle();
            b.putLong("gid", selectedGroupId);
            b.putSerializable("cards", selectedCards);
            cmdf.setTargetFragment(this, 0);
            cmdf.setArguments(b);
            cmdf.show(getFragmentManager(), "MoreOPTION");
        } else if (action == R.id.menu_item_save2system) {
            Util.saveToSystemContacts(getActivity(), selectedCards, this, false);
        } else if (action == R.id.menu_item_export) {
            exportCards(selectedCards, this);
        }
    }

    @Override
    public void onSelectionChanged(int action, String param, ArrayList<Long> cards) {
        ExportDialogFragment edf = new ExportDialogFragment();
        edf.setCallback(this);
        edf.setTargetFragment(this, 0);
        Bundle b = new Bundle();
        b.putString("path", param);
        b.putInt("type", action);
        b.putSerializable("cards", cards);
        edf.setArguments(b);
        edf.show(getFragmentManager(), "EXPORT_CONFIRM");
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return true;
    }
}
