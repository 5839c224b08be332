/*
 * Runs the card holder screen: a list of the user's cards with a header panel of shortcuts, tips
 * for login and failed recognitions, search, three sort orders and a multi-select action mode. Two
 * loaders feed it. Loader 101 queries the card provider for the chosen group, search text and sort
 * clause, and swaps the resulting cursor into cardAdapter. Loader 103 counts failed recognitions
 * for the header. initLoaders restarts them and is called from onResume, from search and sort
 * changes, and after tasks finish. The flags searchMode, multiSelectMode and headerShown are
 * shared by the search, action-mode and header code, and decide which panels are visible. Several
 * methods cast the host to MainActivity, so it must be one.
 */
package com.pelrofen.camcard.main.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.SearchView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.pelrofen.BCRLite.R;
import com.pelrofen.advancedaccount.VipAccountManager;
import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.BcrCaptureActivity;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.ViewImageActivity;
import com.pelrofen.camcard.assistant.AssistantFragment;
import com.pelrofen.camcard.capture.PhoneCallHelper;
import com.pelrofen.camcard.capture.PreOperationDialogFragment;
import com.pelrofen.camcard.chat.ConnectionUtils;
import com.pelrofen.camcard.connections.ConnectionEntryFragment;
import com.pelrofen.camcard.data.GrayTestInfo;
import com.pelrofen.camcard.main.AppUrls;
import com.pelrofen.camcard.main.activitys.ContactsGroupActivity;
import com.pelrofen.camcard.main.activitys.MainActivity;
import com.pelrofen.camcard.main.activitys.RecogningListActivity;
import com.pelrofen.camcard.main.activitys.SelectGroupMembersActivity;
import com.pelrofen.camcard.main.interfaces.BaseCardHolderFragment;
import com.pelrofen.camcard.main.views.ActionModeListView;
import com.pelrofen.camcard.main.views.PTRHeaderView;
import com.pelrofen.camcard.main.views.SyncCardNumberTipView;
import com.pelrofen.camcard.mycard.CloudUtil;
import com.pelrofen.camcard.mycard.ScanAssistantActivity;
import com.pelrofen.camcard.provider.CardContract;
import com.pelrofen.camcard.provider.ProviderSyncHelper;
import com.pelrofen.isshare.ColorResolver;
import com.pelrofen.log.LogAgent2;
import com.pelrofen.logagent.LogAgent;
import com.pelrofen.nativelib.BCREngine;
import com.pelrofen.tianshu.connection.ConnectionEntryInfo;
import com.pelrofen.tianshu.message.data.SecretaryNotifyMessage;
import com.pelrofen.tsapp.CheckStateActivity;
import com.pelrofen.tsapp.RegisterAccountActivity;
import com.pelrofen.tsapp.sync.SyncService;
import com.pelrofen.tsapp.sync.SyncServiceBinder;
import com.pelrofen.tsapp.sync.SyncStatus;
import com.pelrofen.util.CommentGuideUtil;
import com.pelrofen.util.PermissionRequester;
import com.pelrofen.util.executor.AppExecutors;
import com.pelrofen.webview.WebViewActivity;

import app.capture.CaptureLauncher;
import app.cloud.AppConfig;
import ui.progress.ProgressDialog2;
import app.util.AppUtils;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrUIHandler;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The fragment is its own item-check callback for the action-mode list, query listener for the
 * search view, click listener for the header, empty and shortcut views, and view factory for a
 * ViewSwitcher. The other callbacks it implements (onTaskFinished, onSelectionChanged,
 * onGroupSelected) come back here from the dialogs and tasks it starts.
 */
public class PeopleFragment extends BaseCardHolderFragment implements ActionModeListView.ItemCheckCallback, SearchView.OnQueryTextListener, View.OnClickListener, ViewSwitcher.ViewFactory, RemoveGroupListener {
    static String TAG = "PeopleFragment";
    public static int LIST_LIMIT = 30;
    /**
     * onPause posts this message after unbinding the sync service. FragmentMessageHandler decides
     * what it does with it.
     */
    private static final int MSG_REFRESH_SYNCSTATUS = 4;
    private View advancedAccountPanel;
    TextView vipCountDownTv;
    View vipLimitOffIcon;
    CardListAdapter cardAdapter;
    String searchText;
    private ActionMode actionMode;
    CharSequence lastHeaderText;
    private View loginTipCancel;
    SyncCardNumberTipView syncTipView;
    TextView toastText;
    private RelativeLayout bottomPanel;
    int cardCount;
    String toolboxUrl;
    private CountDownTimer countDownTimer;
    ActionModeListView lv;
    SearchView searchView;
    private View headerView;
    private ImageView headerIcon;
    private LinearLayout addBizCardLayout;
    View emptyAddMemberView;
    private LinearLayout scanQrLayout;
    private TextView headerTitle;
    private LinearLayout multiDealLayout;
    private ImageView failIcon;
    LayoutInflater mLayoutInflater;
    private RelativeLayout sortByDateLayout;
    private RelativeLayout sortByNameLayout;
    private TextView emptyTextView;
    private RelativeLayout sortByCompanyLayout;
    private View headerSwitcherView;
    private ImageView sortTimeRadio;
    private View newCardsView;
    private ImageView sortNameRadio;
    private View groupMemberView;
    private ImageView sortCompanyRadio;
    View toolBoxView;
    BottomSheetDialog bottomSheetDialog;
    TextView toolBoxTitle;
    TextView toolBoxContent;
    View importContactView;
    Fragment assistantFragment;
    TextView importContactTitle;
    Fragment connectionFragment;
    TextView importContactContent;
    private View bossCardsView;
    private LinearLayout advancedAccountLayout;
    private LinearLayout headerContainer = null;
    private LinearLayout footerContainer = null;
    private boolean loaderStarted = false;
    PTRHeaderView ptrHeaderView = null;
    PtrFrameLayout ptrFrameLayout = null;
    private View searchEmptyContainer = null;
    private CardLoaderCallbacks cardLoaderCallbacks = null;
    private FailCountLoaderCallbacks failCountLoaderCallbacks = null;
    boolean normalMode = true;
    private boolean hasNewCapture = false;
    /**
     * Selects the list the loader shows. -1 is every card. -2, -4 and -5 each pick their own pair
     * of provider addresses in onCreateLoader. Any other value, normally a positive group id, is
     * appended to GROUP_URI. -6 additionally switches the empty view to the friends empty view.
     */
    long groupId = -1L;
    /**
     * Stays -1 until onCreate reads the current account. A positive value makes both loaders
     * exclude that account's def_mycard card from the list. initLoaders compares it with the
     * application's current account to detect an account change.
     */
    private long accountId = -1L;
    /**
     * 0 sorts by name, 1 by sort_time and 2 by company, matching getSortOrder. The index bar in
     * updateSectionHeader reads a different cursor column for each value.
     */
    int sortType = 0;
    /**
     * Set to 1 for sort type 1 and to 0 for types 0 and 2. The adapter receives the value together
     * with sortType.
     */
    int sortOrder = 1;
    /**
     * Rebuilt from sortType by initLoaders before every restart, so a value written elsewhere
     * lasts only until the next reload.
     */
    String sortClause = null;
    View emptyView = null;
    private View loginTipView = null;
    /**
     * Set by enterSearchState and cleared by onSearchClosed. Unlike isSearching, which looks at
     * the query text, it is true while the search box is open even if the box is empty.
     */
    boolean searchMode = false;
    boolean accountInfoLoaded = false;
    private boolean multiSelectMode = false;
    /**
     * Guards showCardListViewHeader so the header is shown only once. hideCardListViewHeader
     * clears it so the header can be shown again later.
     */
    private boolean headerShown = false;
    int selectionState = 0;
    private SharedPreferences prefs = null;
    Boolean loginChecked = false;
    Handler handler = new FragmentMessageHandler(this);
    private boolean optionsMenuEnabled = true;
    View.OnClickListener sortClickListener = new BottomSheetClickListener(this);
    /**
     * Runs RefreshCountRunnable one job at a time on every resume. onDestroy shuts it down, so
     * nothing can be queued after that.
     */
    ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Holds ColorResolver.calcColumnCount for the screen width, worked out in onCreateView. The
     * touch and scroll listeners receive the fragment and can read it from there.
     */
    int scrollThreshold = -1;
    boolean guideShowing = false;
    /** Set once this list has started the duplicate-card check after a sync. */
    boolean checkableMode = false;
    /** The index bar's letters for the cards loaded last, worked out by CardCursorLoader. */
    CharSequence pendingTitle;
    boolean grayTestLoaded = false;
    /**
     * Holds the last index text written to toastText. updateSectionHeader changes the text only
     * when the new section differs from this value. changeSortType resets it so the first section
     * of the new order is always shown.
     */
    String currentSection = null;
    private int failCardCount = 0;
    SyncService.SyncListener syncListener = new SyncListener(this);
    /**
     * A new observer is created and registered in every onResume and unregistered in onPause, so
     * at most one is live at a time.
     */
    private CardObserver contentObserver = null;

    /**
     * Counts the rows behind FAIL_NUM_URI (the user's own card is left out) into failCardCount,
     * then redraws the header. Only the number of rows is used, not their contents.
     */
    private class FailCountLoaderCallbacks implements LoaderManager.LoaderCallbacks {
        FailCountLoaderCallbacks() {
        }

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            String columns[] = new String[] {
                    "_id",
                    "recognize_state"
            };

            Uri uri = CardContract.CardDataAllColumns.FAIL_NUM_URI;
            // The subquery leaves out the account's own card. For example, accountId 7 gives "(_id
            // NOT IN (select def_mycard from accounts where _id=7))". With no account (zero or
            // less) there is no selection, so every row counts.
            String tempStr = "(select def_mycard from accounts where _id=" + accountId + ")";
            String selection = accountId > 0L ? "(" + "_id" + " NOT IN " + tempStr + ")" : null;
            return new CursorLoader(getActivity(),
                    uri, columns,
                    selection, null, null);
        }

        @Override
        public void onLoadFinished(Loader loader, Object result) {
            Cursor c = (Cursor) result;
            // A null cursor is taken as zero failures, so the failure header is hidden rather than
            // left stale.
            if (c != null) {
                failCardCount = c.getCount();
                String tag = TAG;
                AppUtils.logBuilderInt(new StringBuilder("ddebug fail card num is "), failCardCount, tag);
            } else {
                failCardCount = 0;
            }
            updateHeader();
        }

        @Override
        public void onLoaderReset(Loader loader) {
        }
    }

    public interface ConfirmListener {
        void onConfirm(boolean confirm);
    }

    class CardLoaderCallbacks implements LoaderManager.LoaderCallbacks {
        final PeopleFragment fragment = PeopleFragment.this;

        CardLoaderCallbacks() {
        }

        /**
         * Takes each cursor loader 101 delivers and applies it. It puts the adapter into or out of
         * search display, swaps the cursor in, picks the empty-view state, refreshes the index
         * text and the action-mode title, shows or hides the header panel, and may raise a
         * one-time login prompt.
         */
        @Override
        public void onLoadFinished(Loader loader, Object result) {
            Cursor c = (Cursor) result;

            // A null result leaves the adapter on its previous cursor and changes nothing on
            // screen.
            if (c == null) {
                Util.d(TAG, "card onLoadfinished cursor is null");
                return;
            }

            int cursorDataCount = c.getCount();
            AppUtils.logStringInt("cursorDataCount::cardNumber-->",
                    cursorDataCount, TAG);
            // In search results the adapter marks matches with the search text, and the
            // registration/failure header is hidden. updateHeader also skips its work while the
            // search box is expanded.
            if (isSearching()) {
                cardAdapter.showSearchTag = true;
                cardAdapter.setSearchText(searchText);
                headerView.setVisibility(View.GONE);
            } else {
                cardAdapter.showSearchTag = false;
            }

            // Fast scroll appears only for more than 40 rows. For example, 41 cards turn it on and
            // 40 cards turn it off.
            if (cursorDataCount > 40) {
                lv.setFastScrollEnabled(true);
            } else {
                lv.setFastScrollEnabled(false);
            }
            // swapCursor hands back the replaced cursor without closing it, so it is closed here
            // once the adapter no longer reads from it.
            Cursor old = cardAdapter.swapCursor(c);

            if (null != old) {
                old.close();
            }
            // When the cached connection entry is displayed, showGuideIfGroupEmpty can keep the
            // empty guide hidden for an empty all-cards list while the header switcher is visible.
            ConnectionEntryInfo connection = ConnectionUtils.loadCachedConnectionInfo(getActivity());
            boolean showConnection = connection != null && connection.isDisplay();
            showGuideIfGroupEmpty(cursorDataCount, showConnection);

            if (cursorDataCount > 0) {
                updateSectionHeader(PeopleFragment.this, c);
            }

            // While the action mode is open, the new rows may change how many are checked, so the
            // title and the select-all/unselect-all items are redone. A NullPointerException there
            // is logged and the load still completes.
            if (actionMode != null) {
                try {
                    updateCheckState(actionMode);
                } catch (NullPointerException e) {
                    Util.d(TAG, "NullPointerException updateCheckState()");
                    e.printStackTrace();
                }
            }

            // With rows present, an expanded search box collapses the header panel, and otherwise
            // the panel is shown unless multi-select is on. With no rows and no search text, the
            // header is forced back so the shortcuts stay reachable.
            if (cursorDataCount > 0) {
                if (isSearchExpanded()) {
                    hideCardListViewHeader();
                } else if (!multiSelectMode) {
                    headerSwitcherView.setVisibility(View.VISIBLE);
                }
                // A one-time prompt for users who are not logged in and have at least one card.
                // The preference flag is written even when the activity is finishing and no dialog
                // was shown, so the prompt never appears again on this device.
                if (getActivity() != null && Util.isNotLoggedIn(getActivity())
                        && !PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("KEY_HAS_SHOW_GUIDE_LOGIN_SYC", false)) {
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        AlertDialog.Builder adb = new AlertDialog.Builder(
                                getActivity());
                        adb.setTitle(R.string.c_text_tips);
                        adb.setMessage(R.string.cc_7_12_5_logout_take_phone_tip);
                        AppUtils.showDialogTwoButtons(adb, R.string.login_btn,
                                new LoginOnClickListener(this), R.string.cancle_button, null);
                    }
                    PreferenceManager.getDefaultSharedPreferences(getActivity()).edit()
                            .putBoolean("KEY_HAS_SHOW_GUIDE_LOGIN_SYC", true).apply();
                }
            } else if (!isSearching()) {
                showCardListViewHeader();
                headerSwitcherView.setVisibility(View.VISIBLE);
            } else {
                hideCardListViewHeader();
            }
            // The adapter's id cache belongs to the old cursor, so it is cleared after every swap.
            cardAdapter.clearIdCache();
        }

        /**
         * Builds the loader for the current group, search text and sort. It picks the provider
         * address, fixes the sort clause, adds the search filter and the own-card exclusion, and
         * wraps all of it in a CardCursorLoader. The column arrays keep sort_time at index 1,
         * sort_name_pinyin at 2 and sort_comapny_pinyin at 4, which updateSectionHeader reads by
         * position.
         */
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            String columns[] = new String[] {"_id",
                    "sort_time",
                    "sort_name_pinyin",
                    "recognize_state",
                    "sort_comapny_pinyin",
                    "sync_state",
                    "sync_cid",
                    "cloud_task_display",
                    "last_modified_time",
                    "ecardid", "cardtype",
                    "sort_family_name_pinyin",
                    "sort_given_name_pinyin"};

            // Search queries also read search, note, visit_log and visit_result. note, visit_log
            // and visit_result are the aliases that the join from buildSearchSelection provides.
            String searchColumns[] = new String[] {"_id",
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
                    "sort_given_name_pinyin"};

            Uri uri;
            String filterCondition;
            String selection = null;
            String sortClause = PeopleFragment.this.sortClause;
            // Every branch picks the search address when search text is present and the plain card
            // address otherwise. Only -4 builds its own filter condition here.
            if (groupId == -1L) {
                uri = isSearching() ? CardContract.CardSearchColumns.CONTENT_URI
                      : CardContract.CardDataAllColumns.CONTENT_URI;
                filterCondition = null;
            } else if (groupId == -4L) {
                uri = isSearching() ? CardContract.CardSearchColumns.UNCONFIRM_URI
                        : CardContract.CardDataAllColumns.UNCONFIRM_URI;
                if (!isSearching()) {
                    filterCondition = "recognize_state<>3004 AND recognize_state<>4";
                } else {
                    filterCondition = buildSearchWhere(searchText);
                }
            } else if (groupId == -2L) {
                uri = isSearching() ? CardContract.CardSearchColumns.NO_GROUP_URI
                        : CardContract.CardDataAllColumns.OUT_GROUP_URI;
                filterCondition = null;
            } else if (groupId == -5L) {
                uri = isSearching() ? CardContract.CardSearchColumns.LATEST_URI
                        : CardContract.CardDataAllColumns.LATEST_ADDED_URI;
                filterCondition = null;
            } else {
                uri = ContentUris.withAppendedId((isSearching() ? CardContract.CardSearchColumns.GROUP_URI
                        : CardContract.CardDataAllColumns.GROUP_URI), groupId);
                filterCondition = null;
            }

            // Groups -4 and -5 ignore the user's sort. They always sort newest sort_time first,
            // then by name, and tell the adapter type 1, order 1, so its index matches that order.
            // This local sortClause replaces the field's value for this load only.
            if (groupId != -4L
                    && groupId != -5L) {
                cardAdapter.sortType = sortType;
                cardAdapter.sortOrder = sortOrder;
            } else {
                Util.d(TAG, "pos " + 1 + "\t " + 1);
                StringBuffer buf = new StringBuffer();
                LogAgent2.logEvent(5072);
                sortClause = buf.append("sort_time " + " DESC" + ", UPPER(" + "sort_name_pinyin" + ") ASC").toString();
                cardAdapter.sortType = 1;
                cardAdapter.sortOrder = 1;
            }

            // For -4, the search filter (held in filterCondition) is used only while searching.
            // For every other group the search text becomes the selection directly.
            if (groupId == -4L) {
                if (isSearching()) {
                    selection = filterCondition;
                }
            } else if (isSearching()) {
                selection = buildSearchWhere(searchText);
            }

            if (groupId == -6L) {
                selection = filterCondition;
            }
            // The own-card exclusion is ANDed after any search condition. For example, search text
            // "ab" with account 7 gives "<search clause> AND (_id NOT IN (select def_mycard from
            // accounts where _id=7))". With no search it is the exclusion alone.
            String tempStr = "(select def_mycard from accounts where _id="
                    + accountId + ")";
            String finalSelection;
            if (accountId > 0L) {
                if (selection != null) {
                    finalSelection = selection + " AND (" + "_id" + " NOT IN " + tempStr + ")";
                } else {
                    finalSelection = "(" + "_id" + " NOT IN "
                            + tempStr + ")";
                }
            } else {
                finalSelection = selection;
            }
            // The update throttle of 1500 ms means a burst of provider changes reloads the list at
            // most once every 1.5 seconds.
            AsyncTaskLoader<Cursor> loader = new CardCursorLoader(this, getActivity(),
                    uri, !isSearching() ? columns : searchColumns,
                    finalSelection, null, sortClause);
            loader.setUpdateThrottle(1500L);
            return loader;
        }

        /**
         * Writes the count to CommentGuideUtil.reservedLimit, which checkCommentGuide later
         * compares with 10. Outside search it also updates the host's "all cards" entry with the
         * same number.
         */
        private void updateAllCardsCount(int num) {
            CommentGuideUtil.reservedLimit = num;
            if (!isSearching()) {
                ((MainActivity) getActivity()).updateGroupInfo(-1L, getString(R.string.all_cards_category), num);
            }
        }

        /**
         * Besides choosing which empty view to show, this publishes the count to
         * CommentGuideUtil.reservedLimit. When not searching, it also publishes the count to the
         * host's all-cards entry. The host must be MainActivity.
         */
        public void showGuideIfGroupEmpty(int curCardNum, boolean hasConnection) {
            Util.d(TAG, "showGuideIfGroupEmpty curCardNum=" + curCardNum + " hasConnection=" + hasConnection);
            // The empty view starts visible and the friends empty view starts hidden. The branches
            // below then decide the final state, and the friends view returns only for group -6
            // with no cards.
            setCardEmptyVisible(PeopleFragment.this, true);
            getView().findViewById(R.id.friends_emptyview).setVisibility(View.GONE);
            // A zero or negative count is published as 0. For example, -1 is passed on as 0.
            if (curCardNum > 0) {
                updateAllCardsCount(curCardNum);
            } else {
                updateAllCardsCount(0);
            }

            // The "no search result" text from a previous load is cleared before the new state is
            // picked, so it cannot outlive the search that produced it.
            if (emptyTextView.getVisibility() == View.VISIBLE) {
                searchEmptyContainer.setVisibility(View.GONE);
                emptyTextView.setVisibility(View.GONE);
            }
            // The first matching branch wins. With an empty all-cards list outside search, the
            // empty guide shows unless a connection entry is displayed alongside a visible header
            // switcher. A search with 0 hits shows the no-result text on a light background. Group
            // -6 with 0 cards shows the friends view. Any other search, or any list with rows,
            // hides the guide.
            if (!isSearching() && groupId == -1L && curCardNum <= 0 && (!hasConnection || headerSwitcherView == null || headerSwitcherView.getVisibility() != View.VISIBLE)) {
                setCardEmptyVisible(PeopleFragment.this, true);
            } else if (isSearching() && curCardNum <= 0) {
                setCardEmptyVisible(PeopleFragment.this, false);
                emptyTextView.setText(R.string.cc_663_card_holder_reseach_result);
                searchEmptyContainer.setVisibility(View.VISIBLE);
                emptyTextView.setVisibility(View.VISIBLE);
                if (isAdded()) {
                    lv.setBackgroundColor(getActivity().getResources().getColor(R.color.color_light));
                }
            } else if (groupId == -6L && curCardNum <= 0) {
                getView().findViewById(R.id.friends_emptyview).setVisibility(View.VISIBLE);
            } else if (isSearching() || curCardNum > 0) {
                setCardEmptyVisible(PeopleFragment.this, false);
            } else {
                setCardEmptyVisible(PeopleFragment.this, true);
            }

            // The login tip is changed here only while offline. It shows for a user not logged in with
            // at least three cards, outside search and multi-select. While online, its current
            // visibility is kept.
            if (!Util.isNetworkAvailable(getActivity())) {
                if (!isMultiSelectMode() && !isSearching() && Util.isNotLoggedIn(getActivity())
                        && curCardNum >= 3) {
                    showLoginTipView(true);
                } else {
                    showLoginTipView(false);
                }

            }

            // The "add member" button appears only outside search with an empty adapter, and only
            // for groups other than -1, -4 and -2. That covers real groups as well as -5 and -6.
            int visibility = View.GONE;
            if (!isSearching() && curCardNum <= 0 && cardAdapter != null && cardAdapter.getCount() == 0) {
                if (groupId != -1L
                        && groupId != -4L
                        && groupId != -2L) {
                    visibility = View.VISIBLE;
                }
            }
            emptyAddMemberView.setVisibility(visibility);

            // normalMode follows the search state here. The action-mode callbacks also change it.
            if (isSearching()) {
                normalMode = false;
            } else {
                normalMode = true;
            }
            guideShowing = false;
            toastText.setVisibility(View.GONE);
        }

        @Override
        public void onLoaderReset(Loader loader) {
            // The last cursor is about to be closed, so stop using it.
            cardAdapter.swapCursor(null);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {

    }

    /**
     * Runs on Japanese-locale starts. It recomputes the stored name and company sort keys of every
     * card and writes back, in one batch, those that change. On success both preference flags are
     * set, so onCreate stops starting the task. On failure the flags stay false and the task runs
     * again on the next start.
     */
    private class PinyinUpdateTask extends AsyncTask {

        PinyinUpdateTask() {
        }

        @Override
        protected void onPostExecute(Object res) {
            Boolean result = (Boolean) res;
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (result) {
                AppUtils.putBooleanPref(prefs,
                        "SETTING_UPDATE_JAPAN_PINYIN", true);
                AppUtils.putBooleanPref(prefs,
                        "SETTING_UPDATE_JAPAN_COMPANY_PINYIN",
                        true);
            }
        }

        @Override
        protected void onPreExecute() {
            // The progress dialog is created once per task instance and dismissed in
            // onPostExecute.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog2(getActivity());
                progressDialog.setMessage(getString(R.string.c_tip_update_janpan_pinyin));
            }
            progressDialog.show();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            boolean result = true;
            ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();
            ContentResolver resolver = getActivity()
                    .getContentResolver();
            // Reads the stored sort keys themselves and passes them through the conversion again.
            // A card whose name and company keys are both empty is skipped.
            final Cursor cursor = resolver.query(CardContract.CardsColumns.CONTENT_URI,
                    new String[]{"_id", "sort_name_pinyin", "sort_comapny_pinyin"},
                    null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        long id = cursor.getLong(0);
                        String nameTemp = cursor.getString(1);
                        String companyTemp = cursor.getString(2);
                        if (!TextUtils.isEmpty(nameTemp) || !TextUtils.isEmpty(companyTemp)) {
                            String modificatioName = Util.toNamePinyin(nameTemp);
                            String modificationCompany = Util.normalizeName(companyTemp);
                            modificationCompany = Util.toCompanyPinyin(modificationCompany);

                            boolean needUpdateName = false;
                            boolean needUpdateCompany = false;
                            // A key is rewritten only when the new value differs from the stored
                            // one ignoring case. For example, "abc" against "ABC" counts as
                            // unchanged.
                            if (!TextUtils.isEmpty(nameTemp)
                                    && !nameTemp
                                    .equalsIgnoreCase(modificatioName)) {
                                needUpdateName = true;
                            }
                            if (!TextUtils.isEmpty(companyTemp)
                                    && !companyTemp
                                    .equalsIgnoreCase(modificationCompany)) {
                                needUpdateCompany = true;
                            }

                            if (needUpdateName || needUpdateCompany) {
                                ContentProviderOperation.Builder builder = ContentProviderOperation
                                        .newUpdate(ContentUris.withAppendedId(
                                                CardContract.CardsColumns.CONTENT_URI,
                                                id));
                                if (needUpdateName) {
                                    builder.withValue(
                                            "sort_name_pinyin",
                                            modificatioName);
                                }
                                if (needUpdateCompany) {
                                    builder.withValue(
                                            "sort_comapny_pinyin",
                                            modificationCompany);
                                }
                                operationList.add(builder.build());
                            }
                        }
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }

            // All updates go through one applyBatch. Any exception marks the whole run as failed,
            // which leaves the preference flags unset.
            if (operationList.size() > 0) {
                try {
                    resolver.applyBatch(ProviderSyncHelper.authority,
                            operationList);
                } catch (Exception e) {
                    result = false;
                    e.printStackTrace();
                }
            }

            return result;
        }

        private ProgressDialog2 progressDialog;
    }

    /**
     * Shows or hides the empty-guide header item. It is static so the inner callbacks can call it
     * with the fragment.
     */
    static void setCardEmptyVisible(PeopleFragment fragment, boolean isShow) {
        if (isShow) {
            fragment.emptyView.setVisibility(View.VISIBLE);
        } else {
            fragment.emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Has an effect only in the international version, where onCreateView hid the new-cards entry
     * and its divider. In other versions both stay as laid out.
     */
    public void setNewCardsVisibility(int visibility) {
        AppConfig appConfig = AppConfig.getInstance();

        if (appConfig.isInternationalVersion()) {
            headerSwitcherView.findViewById(R.id.line_new_card).setVisibility(visibility);
            newCardsView.setVisibility(visibility);
        }
    }

    static void hideSyncTip(PeopleFragment fragment) {
        SyncCardNumberTipView view = fragment.syncTipView;
        if (view != null) {
            view.dismiss();
        }
    }

    /**
     * Gives the last visible position minus the first. For example, rows 3 to 10 on screen give 10
     * - 3 = 7.
     */
    static int getVisibleChildCount(PeopleFragment fragment) {
        return fragment.lv.getLastVisiblePosition() - fragment.lv.getFirstVisiblePosition();
    }

    /**
     * EventBus delivers this on the main thread. The fragment is registered only between onResume
     * and onPause, so messages sent while it is paused are not received here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleMessage(SecretaryNotifyMessage message) {
        if (message.isBoss()) {
            setBossCardsVisible(CloudUtil.isBossCardsViewShown(getActivity()));
        }
    }

    /**
     * Supplies the views for a ViewSwitcher: vertically centred text in the content text size,
     * given in pixels, and black font colour.
     */
    @Override
    public View makeView() {
        TextView t = new TextView(getActivity());
        t.setGravity(Gravity.CENTER_VERTICAL);
        t.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                      getActivity().getResources().getDimensionPixelSize(
                          R.dimen.text_size_content));
        t.setTextColor(getActivity().getResources().getColor(R.color.color_font_black));
        return t;
    }

    /**
     * Only RESULT_OK is handled. 105 marks a new capture and runs the review/login guide. 101
     * leaves choice mode. 10 opens a chosen image. 102 adds the members picked in
     * SelectGroupMembersActivity to the current group. 103 asks for the camera again. 106 reloads
     * the cards while attached.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Util.info(TAG, "onActivityResult requestCode= " + requestCode + " resultCode=" + resultCode);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 105) {
                hasNewCapture = true;
                checkCommentGuide();
            } else if (requestCode == 101) {
                resetChoiceMode();
            } else if (requestCode == 10) {
                Uri uri = data.getData();
                // checkImageUri's result picks the outcome. 1 opens the image viewer with the
                // current group, -1 shows the picture error, and any other value shows the JPEG
                // error.
                int isImage = ColorResolver.checkImageUri(getActivity(), uri);
                if (isImage == 1) {
                    if (uri != null) {
                        Intent intent = new Intent(getActivity(), ViewImageActivity.class);
                        intent.setData(uri);
                        intent.putExtra("group_id", groupId);
                        Util.d(TAG, "Start viewImage activity by URI:" + uri);
                        startActivity(intent);
                    }
                } else if (isImage == -1) {
                    AppUtils.showFragmentToast(this, R.string.CC61_pic_error,
                            Toast.LENGTH_SHORT);
                } else {
                    AppUtils.showFragmentToast(this, R.string.CC61_jpeg_error,
                            Toast.LENGTH_SHORT);
                }
            } else if (requestCode == 102) {
                long ids[] = data
                        .getLongArrayExtra("SelectGroupMembers.selectIds");
                if (ids != null && ids.length > 0) {
                    // The ids come from the picker started in onClick with request 102. An empty
                    // or missing array adds nothing.
                    new AddToGroupTask(ids, groupId, this).execute(new Void[0]);
                }
            } else if (requestCode == 103) {
                // back from the settings: the camera is asked for again (its answer, 123, opens the QR scan)
                PermissionRequester.requestPermission(this, "android.permission.CAMERA", 123, false,
                        getString(R.string.cc659_open_camera_permission_warning));
            } else if (requestCode == 106 && !isDetached()) {
                refreshCards();
            }
        }
    }

    /**
     * Handles every click the fragment registered for: the header, the empty add-member button,
     * the item call button, the header panel shortcuts and the login tip. Each view is matched by
     * id, and the login tip and its cancel button by identity.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();

        // The header's tag, set by updateHeader, picks the action. 0 continues an unfinished
        // registration and 1 opens the list of failed recognitions. With no tag the click does
        // nothing.
        if (id == R.id.header) {
            Object tag = v.getTag();
            if (tag == null)
                return;
            int type = (Integer) tag;
            if (type == 0) {
                String account = prefs.getString("key_register_catche_account", null);
                String passwd = prefs.getString("key_register_catche_password", null);
                boolean b = prefs.getBoolean("key_register_catche_is_find_pwd", false);
                // A cached account containing "@" is treated as an email and goes to
                // CheckStateActivity. Anything else is passed to RegisterAccountActivity as a
                // mobile number. Both carry the cached password.
                if (account.contains("@")) {
                    Intent intent = new Intent(getActivity(),
                            CheckStateActivity.class);
                    intent.putExtra("CheckStateActivity.intent_is_register",
                            !b);
                    intent.putExtra("CheckStateActivity.intent_is_register",
                            true);
                    intent.putExtra("CheckStateActivity.intent_email", account);
                    intent.putExtra("CheckStateActivity.intent_password",
                            passwd);
                    intent.putExtra(
                            "CheckStateActivity.intent_email_postal",
                            prefs.getString("key_register_catche_email_postal", null));
                    startActivity(intent);

                } else {
                    Intent intent = new Intent(getActivity(),
                            RegisterAccountActivity.class);
                    intent.putExtra(
                            "RgisterAcccountActivity.findpwd",
                            b);
                    intent.putExtra("RegisterAccountActivity.continue",
                            true);
                    intent.putExtra("RegisterAccountActivity.MOBILE",
                            account);
                    intent.putExtra("RegisterAccountActivity.pwd",
                            passwd);
                    startActivity(intent);
                }

            } else if (type == 1) {
                LogAgent2.logEvent(5064);
                startActivity(new Intent(getActivity(), RecogningListActivity.class));
            }

        } else if (id == R.id.empty_add_member) {
            // Only a positive group id opens the member picker. The current sort is passed along
            // so the picker lists cards in the same order, and the result returns as request 102.
            long currentGroupId = groupId;
            if (currentGroupId > 0L) {
                Intent intent = new Intent(getActivity(), SelectGroupMembersActivity.class);
                intent.putExtra("SelectGroupMembers.cateId", currentGroupId);
                intent.putExtra("SelectGroupMembers.orderType", sortClause);
                intent.putExtra("EXTRA_SORT_TYPE", sortType);
                intent.putExtra("EXTRA_SORT_SQU", sortOrder);
                startActivityForResult(intent, 102);
            }
        }
        else if (id == R.id.popupCallImageButton) {
            // The call button's tag holds the card's phone items, and the picker is shown for
            // them.
            PhoneCallHelper.PhoneItem[] phones = (PhoneCallHelper.PhoneItem[]) v.getTag();
            PhoneCallHelper.showPhonePicker(getActivity(), phones, id);
        }
        else if (id == R.id.view_group_member) {

            LogAgent2.logEvent(100670);
            startActivity(new Intent(getActivity(), ContactsGroupActivity.class));
        } else if (id == R.id.view_tool_box) {
            LogAgent.action("OS_CH", "click_tools", null);

            // toolboxUrl is filled in outside this method. While it is null the toolbox click does
            // nothing beyond logging.
            if (getToolboxUrl() != null) {
                WebViewActivity.startWithResetUa(getActivity(), getToolboxUrl(), true);
            }
        }
        else if (id == R.id.panel_take_boss_cards) {
            LogAgent.action("OS_CH", "more_secretary_scan", null);
            // The red dot on the boss-cards entry is shown until the first tap. After that the
            // preference keeps it hidden, and setBossCardsVisible honours the same preference.
            boolean b = prefs.getBoolean("KEY_TAKE_BOSS_CARDS_SHOW_RED_STAR", true);
            if (b) {
                View view = headerSwitcherView.findViewById(R.id.tv_general_red_hot);
                view.setVisibility(View.GONE);
                AppUtils.putBooleanPref(prefs, "KEY_TAKE_BOSS_CARDS_SHOW_RED_STAR", false);
            }
            Intent intent = new Intent(getActivity(), ScanAssistantActivity.class);
            intent.putExtra("EXTRA_FROM_TYPE", 2);
            startActivity(intent);
            AppUtils.reportWithTimestamp(1000L, getActivity(), 110042, null);
        }
        else if (id == R.id.panel_advanced_account_LinearLayout) {
            LogAgent.action("OS_CH", "premium_account", null);
            WebViewActivity.start(getActivity(), AppUrls.getPageUrl(getActivity(), "cardholder"));

        } else if (v == loginTipView) {
            LogAgent.action("OS_CH", "click_sync_after_login", null);
            PreOperationDialogFragment preDialog = PreOperationDialogFragment.newInstance(null);
            preDialog.setFromType(9);
            preDialog.setOnlyNeedLogin(false);
            try {
                preDialog.show(getFragmentManager(), TAG + "_PreOperationDialogFragment");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (v == loginTipCancel) {
            if (loginTipView != null && loginTipView.getVisibility() == View.VISIBLE) {
                loginTipView.setVisibility(View.GONE);
                prefs.edit().putBoolean("KEY_SHOW_LOGIN_TIP_VIEW", false).apply();
            }
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Reads the current account before any loader starts, so initLoaders sees no change on the
     * first resume. On a Japanese system language, and only after the first launch, it starts the
     * sort-key update if either update flag is still unset.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        Locale bootLocale = Locale.getDefault();
        accountId = ((BcrApplication) getActivity().getApplicationContext()).getCurrentAccountId();
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Locale.JAPANESE.toString() is the language code alone, so this compares two language
        // codes.
        if (Locale.JAPANESE.toString().equals(bootLocale.getLanguage())) {
            int newVer = prefs.getInt("setting_first_lauching_guide_VER", 0);
            boolean name_update = prefs.getBoolean("SETTING_UPDATE_JAPAN_PINYIN", false);
            boolean company_update = prefs.getBoolean(
                    "SETTING_UPDATE_JAPAN_COMPANY_PINYIN", false);
            // if not first boot
            if (newVer != 0 && (!name_update || !company_update)) {
                PinyinUpdateTask updater = new PinyinUpdateTask();
                updater.executeOnExecutor(AppExecutors.getDefault(), new Void[0]);
            }
        }

        if (VipAccountManager.getVipCountDownEndTime(getActivity()) > 0L) {
            LogAgent.trace("CCCardholder", "show_callback_discount", null);
        }

    }

    /**
     * The menu is cleared first so repeated invalidations do not stack items. While
     * optionsMenuEnabled is false the menu stays empty and searchView keeps its previous value.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (menu != null)
            menu.clear();

        if (optionsMenuEnabled) {
            inflater.inflate(R.menu.people_fragment_menu, menu);

            searchView = (SearchView) menu.findItem(R.id.menu_item_search_cards).getActionView();
            if (searchView != null) {
                searchView.setMaxWidth(10000);
                searchView.setLongClickable(false);
                searchView.setOnQueryTextListener((SearchView.OnQueryTextListener) this);
                searchView.setIconified(true);
                searchView.setQueryHint(getString(R.string.cc_657_toolbar_search));
                searchView.setMaxWidth(getActivity().getWindowManager().getDefaultDisplay().getWidth());
                // Closing the search box and tapping its icon are handled by separate listener
                // classes that receive the fragment.
                searchView.setOnCloseListener(new SearchCloseListener2(this));
                searchView.setOnSearchClickListener(new LoadCardsClickListener(this));
            }

        }
    }

    /**
     * Builds the list with a single header container and a single footer container. The header
     * holds, in order, the shortcut switcher, the sync tip, the login tip and the empty guide. The
     * footer holds the search-empty text. Each is added to the list before setAdapter.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.people_fragment, container, false);

        this.mLayoutInflater = inflater;

        toastText = (TextView) view.findViewById(R.id.tv_toast);
        lv = (ActionModeListView) view.findViewById(R.id.lv_people);
        bottomPanel = (RelativeLayout) view.findViewById(R.id.bottom_panel);
        ptrFrameLayout = (PtrFrameLayout) view.findViewById(R.id.ptr_fl);
        ptrHeaderView = new PTRHeaderView(getActivity());
        ptrFrameLayout.setHeaderView((View) ptrHeaderView);
        ptrFrameLayout.setKeepHeaderWhenRefresh(true);
        ptrFrameLayout.addPtrUIHandler((PtrUIHandler) ptrHeaderView);
        ptrFrameLayout.setPullToRefresh(false);
        ptrFrameLayout.setPtrHandler(new PullRefreshHandler(this));

        headerView = view.findViewById(R.id.header);
        headerView.setOnClickListener(this);
        headerSwitcherView = LayoutInflater.from(getActivity()).inflate(R.layout.people_fragment_header_switcher, lv, false);

        // Places the assistant and connection-entry fragments with the activity's fragment
        // manager. A fragment already in a container is reused, so a recreated view does not add a
        // second one.
        FragmentManager fm = getActivity().getSupportFragmentManager();
        assistantFragment = fm.findFragmentById(R.id.panel_assistant);
        if (assistantFragment == null) {
            assistantFragment = new AssistantFragment();
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.panel_assistant, assistantFragment, null);
            ft.commit();
        }
        newCardsView = headerSwitcherView.findViewById(R.id.tv_new_cards);
        connectionFragment = fm.findFragmentById(R.id.tv_new_cards);
        if (connectionFragment == null) {
            connectionFragment = new ConnectionEntryFragment();
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.tv_new_cards, connectionFragment, null);
            ft.commit();
        }
        AppConfig appConfig = AppConfig.getInstance();
        if (appConfig.isInternationalVersion()) {
            newCardsView.setVisibility(View.GONE);
            View lineNewCard = headerSwitcherView.findViewById(R.id.line_new_card);
            lineNewCard.setVisibility(View.GONE);
        }
        groupMemberView = headerSwitcherView.findViewById(R.id.view_group_member);
        toolBoxView = headerSwitcherView.findViewById(R.id.view_tool_box);
        toolBoxTitle = (TextView) headerSwitcherView.findViewById(R.id.tool_box_title);
        toolBoxContent = (TextView) headerSwitcherView.findViewById(R.id.tool_box_content);
        importContactView = headerSwitcherView.findViewById(R.id.view_import_contact);
        importContactTitle = (TextView) headerSwitcherView.findViewById(R.id.import_contact_title);
        importContactContent = (TextView) headerSwitcherView.findViewById(R.id.import_contact_content);
        bossCardsView = headerSwitcherView.findViewById(R.id.panel_take_boss_cards);
        advancedAccountLayout = (LinearLayout) headerSwitcherView.findViewById(R.id.panel_advanced_account_LinearLayout);
        advancedAccountPanel  = headerSwitcherView.findViewById(R.id.panel_advanced_account_LinearLayout);
        vipLimitOffIcon       = headerSwitcherView.findViewById(R.id.vip_limit_off_icon);
        vipCountDownTv        = (TextView) headerSwitcherView.findViewById(R.id.vip_count_down_time_tv);

        newCardsView.setOnClickListener(this);
        groupMemberView.setOnClickListener(this);
        toolBoxView.setOnClickListener(this);
        bossCardsView.setOnClickListener(this);
        advancedAccountLayout.setOnClickListener(this);

        emptyAddMemberView = view.findViewById(R.id.empty_add_member);
        emptyAddMemberView.setOnClickListener(this);
        // The empty guide is inflated without a parent and then added as a header item, so it
        // scrolls with the list rather than replacing it.
        emptyView = this.mLayoutInflater.inflate(R.layout.cardholder_empty_layout, null);

        headerTitle = (TextView) view.findViewById(R.id.text1);
        failIcon = (ImageView) view.findViewById(R.id.card_recognized_fail_iv);
        headerIcon = (ImageView) view.findViewById(R.id.iv_icon);

        headerContainer = (LinearLayout) this.mLayoutInflater.inflate(R.layout.people_all_header, null);
        addHeaderItem(headerSwitcherView);
        lv.addHeaderView(headerContainer);

        footerContainer = (LinearLayout) this.mLayoutInflater.inflate(R.layout.people_all_header, null);
        footerContainer.setBackgroundColor(getResources().getColor(R.color.color_light));
        lv.addFooterView(footerContainer);

        syncTipView = new SyncCardNumberTipView(getActivity());
        addHeaderItem((View) syncTipView);
        syncTipView.setVisibility(View.GONE);

        loginTipView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_card_account_logout, headerContainer, false);
        loginTipCancel = loginTipView.findViewById(R.id.login_tip_cancel);
        loginTipCancel.setOnClickListener(this);
        loginTipView.setOnClickListener(this);
        addHeaderItem(loginTipView);

        View searchEmptyView = View.inflate(getActivity(), R.layout.layout_card_search_empty, null);
        emptyTextView = (TextView) searchEmptyView.findViewById(R.id.tv_empty_cardholder);
        searchEmptyContainer = searchEmptyView.findViewById(R.id.ly_search_empty_container);
        searchEmptyContainer.setVisibility(View.GONE);
        emptyTextView.setVisibility(View.GONE);
        addFooterItem(searchEmptyView);

        addHeaderItem(emptyView);

        lv.setScrollingCacheEnabled(true);
        lv.setScrollbarFadingEnabled(false);
        lv.setActionModeCallback(this);
        showEmptyView(false);

        lv.setOnItemClickListener(new PeopleItemClickListener(this));

        // The saved sort type defaults to 1, time order. sortOrder is 1 for time and 0 for name
        // and company, and the adapter receives both values.
        int curSortType = prefs.getInt("setting_sort_type", 1);
        sortClause = getSortOrder(getActivity(), curSortType);

        cardAdapter = new CardListAdapter(getActivity(),
                                          R.layout.people_list_item,
                                          null,
                                          new String[]{
                                              "_id"
                                          },
                                          new int[] {
                                              R.id.nameText
                                          }, new Handler(), IndexAdapter.IndexMode.Normal, new PeopleIndexProvider(this));
        sortType = curSortType;
        if (curSortType == 1) {
            sortOrder = 1;
        } else if (curSortType == 0) {
            sortOrder = 0;
        } else if (curSortType == 2) {
            sortOrder = 0;
        }
        cardAdapter.sortType = curSortType;
        cardAdapter.sortOrder = sortOrder;
        lv.setAdapter(cardAdapter);
        lv.setFastScrollEnabled(true);
        // Called after fast scroll is turned on, so the scroller object it changes already exists.
        fixFastScroller();

        PopupButtonClickListener popupListener = new PopupButtonClickListener(this);
        cardAdapter.setItemClickListener(popupListener);

        WindowManager windowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        Point point = new Point();
        windowManager.getDefaultDisplay().getSize(point);

        // Uses the display width in pixels, read just above.
        scrollThreshold = ColorResolver.calcColumnCount((Context) getActivity(), (float) point.x);
        lv.setOnTouchListener(new ListTouchListener(this));
        lv.setOnScrollListener(new ListScrollListener(this));
        // Gray-test information is loaded on a plain background thread.
        new Thread(new GrayTestInfoLoader(this)).start();
        return view;
    }

    /**
     * The overflow item builds a fresh bottom sheet each time, so the layout and radio fields
     * point at the newest sheet. The capture item starts a capture only when Util allows it. The
     * method always returns false.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.people_menu_more) {
            bottomSheetDialog = new BottomSheetDialog(getActivity());
            View bottomSheetView = LayoutInflater.from(getActivity()).inflate(R.layout.bottom_sheet_dialog_layout, null);
            bottomSheetDialog.setContentView(bottomSheetView);
            addBizCardLayout = (LinearLayout) bottomSheetView.findViewById(R.id.add_biz_card_ll);
            scanQrLayout = (LinearLayout) bottomSheetView.findViewById(R.id.scan_QR_ll);
            multiDealLayout = (LinearLayout) bottomSheetView.findViewById(R.id.multi_deal_ll);
            sortByCompanyLayout = (RelativeLayout) bottomSheetView.findViewById(R.id.sort_by_company_ll);
            sortByNameLayout = (RelativeLayout) bottomSheetView.findViewById(R.id.sort_by_name_ll);
            sortByDateLayout = (RelativeLayout) bottomSheetView.findViewById(R.id.sort_by_date_ll);
            sortCompanyRadio = (ImageView) bottomSheetView.findViewById(R.id.r3);
            sortNameRadio = (ImageView) bottomSheetView.findViewById(R.id.r2);
            sortTimeRadio = (ImageView) bottomSheetView.findViewById(R.id.r1);
            sortByDateLayout.setOnClickListener(sortClickListener);
            sortByNameLayout.setOnClickListener(sortClickListener);
            sortByCompanyLayout.setOnClickListener(sortClickListener);
            addBizCardLayout.setOnClickListener(sortClickListener);
            scanQrLayout.setOnClickListener(sortClickListener);
            multiDealLayout.setOnClickListener(sortClickListener);
            // With no cards, batch actions are disabled and their icon is dimmed to alpha 0xb3,
            // which is 179 of 255, about 70% opaque.
            if (cardAdapter.isEmpty()) {
                multiDealLayout.setEnabled(false);
                ImageView imageView = (ImageView) multiDealLayout.findViewById(R.id.iv_muti);
                TextView textView = (TextView) multiDealLayout.findViewById(R.id.tv_muti);
                Drawable drawable = imageView.getDrawable();
                drawable.setAlpha(0xb3);
                imageView.setImageDrawable(drawable);
                imageView.setEnabled(false);
                textView.setEnabled(false);
            }
            // measure(0, 0) measures the sheet without limits, so the peek height equals its full
            // content height and the sheet opens fully expanded.
            View parent = (View) bottomSheetView.getParent();
            BottomSheetBehavior behavior = BottomSheetBehavior.from(parent);
            bottomSheetView.measure(0, 0);
            behavior.setPeekHeight(bottomSheetView.getMeasuredHeight());
            CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) parent.getLayoutParams();
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
            parent.setLayoutParams(layoutParams);
            // All radios are reset and the one matching sortType is turned on. A sort type outside
            // 0 to 2 leaves all of them off.
            sortCompanyRadio.setImageResource(R.drawable.radiooff);
            sortNameRadio.setImageResource(R.drawable.radiooff);
            sortTimeRadio.setImageResource(R.drawable.radiooff);
            if (1 == sortType) {
                sortTimeRadio.setImageResource(R.drawable.radioon);
            } else if (2 == sortType) {
                sortCompanyRadio.setImageResource(R.drawable.radioon);
            } else if (0 == sortType) {
                sortNameRadio.setImageResource(R.drawable.radioon);
            }
            bottomSheetDialog.show();

        }
        else if (itemId == R.id.menu_item_add_cards_capture) {
            LogAgent2.logEvent(5059);
            if (Util.isCaptureAllowed((Context) getActivity())) {
                startCapture();
            }
        }
        return false;
    }

    /**
     * Undoes onResume: unbinds the sync service, unregisters the content observer and EventBus,
     * and stops the VIP countdown. onResume registers them again.
     */
    @Override
    public void onPause() {
        super.onPause();

        SyncServiceBinder.unbindSyncService(getActivity());
        handler.sendEmptyMessage(MSG_REFRESH_SYNCSTATUS);
        getActivity().getContentResolver().unregisterContentObserver(contentObserver);
        EventBus.getDefault().unregister(this);
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        executor.shutdown();
    }

    /**
     * searchText is stored first because isSearching and the loader read it. The loader restarts
     * only while the box is open. An empty query keeps or enters search state and brings back the
     * bottom panel. Text scrolls to the top and hides the panel.
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        AppUtils.logVerbose("ddebug onQueryTextChange searchtext ", newText, TAG);
        searchText = newText;
        if (!searchView.isIconified()) {
            initLoaders(true);
        }
        if (TextUtils.isEmpty(searchText)) {
            if (!searchView.isIconified()) {
                enterSearchState();
            } else {
                notifySearchStarted();
            }
            bottomPanel.setVisibility(View.VISIBLE);
        }
        else {
            lv.setSelection(0);
            notifySearchStarted();
            bottomPanel.setVisibility(View.GONE);
        }
        return false;
    }

    /**
     * Submitting only hides the keyboard, because results already follow each keystroke. Returning
     * true marks the submit as handled.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        hideSoftInput();
        return true;
    }

    /**
     * Request 123 comes from the camera request made after returning from the settings. The first
     * camera permission found granted opens QR capture. A logged-out user who has a card of their
     * own also gets the QR action.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
            String permissions[], int[] grantResults) {
        if (requestCode == 123
                && grantResults.length > 0) {
            for (int i = 0; i < permissions.length; i++) {
                if (TextUtils.equals(permissions[i], "android.permission.CAMERA")
                        && ActivityCompat.checkSelfPermission(getActivity(),
                            permissions[i]) == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent();
                    intent.putExtra("add_qr_code", true);
                    if (Util.isNotLoggedIn(getActivity()) && Util.getMyCardId(getActivity()) > 0L) {
                        intent.putExtra("EXTRA_SHOW_QR_ACTION", true);
                    }
                    CaptureLauncher.startCapture(getActivity(), -1, intent);
                    return;
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        LogAgent.pageView("OS_CH", null);

        // The search field loses focus on return, so it does not take focus back while search is
        // active or the box is open.
        if (searchView != null && (isSearching() || !searchView.isIconified())) {
            searchView.clearFocus();
        }
        if (ptrFrameLayout != null) {
            ptrFrameLayout.refreshComplete();
        }
        // Changes under the friend address, including its child addresses, only redraw the rows
        // through notifyDataSetChanged. They do not restart the loaders.
        contentObserver = new CardObserver(new Handler());
        getActivity().getContentResolver().registerContentObserver(CardContract.Friend.CONTENT_URI,
                true, contentObserver);
        SyncServiceBinder.bindSyncService(getActivity(), syncListener);

        // With false, the card loader restarts only on the first resume or after an account
        // change. The fail-count loader restarts every time.
        initLoaders(false);
        executor.execute(new RefreshCountRunnable(this));
        // The sync status is shown once to a logged-out user, 500 ms after resume. The preference
        // is cleared first so it does not show again.
        boolean isShow = prefs.getBoolean("KEY_IS_NEED_SHOW_SYNCSTATUS", true);
        if (Util.isNotLoggedIn(getActivity()) && isShow) {
            AppUtils.putBooleanPref(prefs, "KEY_IS_NEED_SHOW_SYNCSTATUS", false);
            handler.postDelayed(new ShowSyncStatusRunnable(this), 500L);
        }
        setBossCardsVisible(CloudUtil.isBossCardsViewShown(getActivity()));

        // VIP or advanced accounts hide the upgrade panel and stop any countdown. Other users see
        // the panel, and a countdown if an end time is set.
        if (VipAccountManager.getInstance(getActivity().getApplication()).isVip() ||
                VipAccountManager.getInstance(getActivity().getApplication()).isAdvancedAccountActive()) {
            advancedAccountLayout.setVisibility(View.GONE);
            advancedAccountPanel.setVisibility(View.GONE);
            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer = null;
            }
        } else {
            advancedAccountLayout.setVisibility(View.VISIBLE);
            advancedAccountPanel.setVisibility(View.VISIBLE);
            long countDownEndMillis = VipAccountManager.getVipCountDownEndTime(getActivity());
            if (countDownEndMillis > 0L) {
                vipLimitOffIcon.setVisibility(View.VISIBLE);
                vipCountDownTv.setVisibility(View.VISIBLE);
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                    countDownTimer = null;
                }
                // The timer runs for the time left and ticks every second. For example, an end
                // time 90 seconds away gives a 90000 ms timer with one-second ticks. Any earlier
                // timer is cancelled first, so only one runs.
                countDownTimer = new VipCountDownTimer(this, countDownEndMillis - System.currentTimeMillis(), 1000L);
                countDownTimer.start();
            } else {
                vipLimitOffIcon.setVisibility(View.GONE);
                vipCountDownTv.setVisibility(View.GONE);
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                    countDownTimer = null;
                }
            }
        }
        // A user not logged in never sees the toolbox. loginChecked is reset so that the gray-test
        // check can run again after a later login.
        if (Util.isNotLoggedIn(getActivity())) {
            toolBoxView.setVisibility(View.GONE);
            loginChecked = false;
        } else if (!loginChecked) {
            new Thread(new GrayTestRunnable(this)).start();
        }
        // Registration is done last and undone in onPause, which keeps register and unregister
        // calls paired.
        EventBus.getDefault().register(this);
    }

    /**
     * Acts only in search or multi-select mode. In all other cases the header panel stays and
     * headerShown is left unchanged.
     */
    private void hideCardListViewHeader() {
        Util.d(TAG, "hideCardListViewHeader");
        if (searchMode || multiSelectMode) {
            if (headerSwitcherView != null)
                headerSwitcherView.setVisibility(View.GONE);
            headerShown = false;
        }
    }

    /**
     * True only when the search view exists and the query text is non-empty. An open but empty
     * search box counts as not searching.
     */
    public boolean isSearching() {
        if (searchView != null)
            return !TextUtils.isEmpty(searchText);
        else
            return false;
    }

    final void notifySearchStarted() {
        MainActivity host = (MainActivity) getActivity();
        host.onSearchTextInput();
    }

    /**
     * Uses the header view's window token to close the keyboard. Without an activity it does
     * nothing.
     */
    private void hideSoftInput() {
        if (getActivity() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMethodManager != null)
                inputMethodManager.hideSoftInputFromWindow(getView().findViewById(R.id.header)
                        .getWindowToken(), 0);
        }
    }

    /**
     * Shows the header panel once, outside search and multi-select. headerShown stops repeat calls
     * until hideCardListViewHeader clears it.
     */
    private void showCardListViewHeader() {
        Util.d(TAG, "showCardListViewHeader");
        if (!multiSelectMode && !searchMode && !headerShown) {
            if (headerSwitcherView != null)
                headerSwitcherView.setVisibility(View.VISIBLE);
            headerShown = true;
        }
    }

    /**
     * For a logged-out user, the interval is 1209600000 ms, which is 14 × 24 × 3600 × 1000. For
     * example, with the last notice on day 0 and count 1, day 10 shows nothing, while day 14 with
     * six cards shows the dialog and stores count 2. Returns whether the dialog was shown.
     */
    final boolean showLoginGuideIfNeeded() {
        if (Util.isNotLoggedIn(getActivity())) {
            long currentTime = System.currentTimeMillis();
            long lastNoticeTime = prefs.getLong("key_last_card_num_notice_time", 0L);
            int guideCount = prefs.getInt("key_last_card_num_notice_count", 0);
            // at most 3 notices, 14 days apart, once there are at least 5 cards
            if (currentTime - lastNoticeTime >= 1209600000L && guideCount < 3
                    && Util.getCardCount(getActivity()) >= 5) {
                AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
                adb.setTitle(R.string.c_text_tips);
                adb.setMessage(R.string.c_tips_guide_login_morecard);
                adb.setNegativeButton(R.string.cancle_button, null);
                adb.setPositiveButton(R.string.c_register_now, new RegisterNowClickListener(this));
                Dialog dlg = adb.create();
                dlg.show();
                prefs.edit()
                        .putLong("key_last_card_num_notice_time",
                                currentTime).putInt("key_last_card_num_notice_count",
                                guideCount + 1).commit();
                return true;
            }
        }

        return false;
    }

    /**
     * Opens the search view, tells the host to enter search mode, focuses the field and sets
     * searchMode. It runs for an empty query while the box is open.
     */
    final void enterSearchState() {
        searchView.setIconified(false);
        MainActivity host = (MainActivity) getActivity();
        host.enterSearchMode();
        searchView.requestFocus();
        searchMode = true;
    }

    private void enableAdapterChoiceMode() {
        CardListAdapter adapter = cardAdapter;
        adapter.choiceMode = true;
        adapter.notifyDataSetChanged();
    }

    /**
     * Static bridge, so the gray-test loader can pass its data to the private showGrayTest.
     */
    static void applyGrayTest(PeopleFragment fragment, GrayTestInfo.Data data) {
        fragment.showGrayTest(data);
    }

    /**
     * Restores the bottom panel and the host's normal bar, clears searchMode, and shows the header
     * panel again through showCardListViewHeader.
     */
    final void onSearchClosed() {
        if (bottomPanel.getVisibility() == View.GONE)
            bottomPanel.setVisibility(View.VISIBLE);
        MainActivity host = (MainActivity) getActivity();
        host.exitSearchMode();
        searchMode = false;
        showCardListViewHeader();
    }

    /**
     * Redraws rows when observed content changes. Each registration runs on a Handler created on
     * the thread that called onResume.
     */
    private class CardObserver extends ContentObserver {
        public CardObserver(Handler h) {
            super(h);
        }

        @Override
        public void onChange(boolean selfChange) {
            cardAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Finds where the card in BcrApplication.sDefaultId sits in the current list. It repeats the
     * loader's address, selection and sort choice, then walks the ids in cursor order, counting
     * from 0 without the list's header rows. On a match it records the total row count in
     * cardCount and resets sDefaultId. Otherwise, or for group -6 or no default id, it returns -1.
     */
    final int findDefaultCardPosition() {
        int pos;
        long selectedCardId = BcrApplication.sDefaultId;
        if (selectedCardId <= 0L) {
            return -1;
        }
        if (groupId == -6L) {
            return -1;
        }
        Uri uri = CardContract.CardsColumns.CONTENT_URI;
        String order = sortClause;
        String selection = null;
        if (groupId == -1L) {
            uri = isSearching() ? CardContract.CardSearchColumns.CONTENT_URI
                    : CardContract.CardDataAllColumns.CONTENT_URI;
        } else if (groupId == -4L) {
            uri = isSearching() ? CardContract.CardSearchColumns.UNCONFIRM_URI
                    : CardContract.CardDataAllColumns.UNCONFIRM_URI;
            if (!isSearching()) {
                selection = "recognize_state<>3004 AND recognize_state<>4";
            } else {
                selection = buildSearchWhere(searchText);
            }
            order = getSortOrder(getActivity(), 1);
        } else if (groupId == -2L) {
            uri = isSearching() ? CardContract.CardSearchColumns.NO_GROUP_URI
                    : CardContract.CardDataAllColumns.OUT_GROUP_URI;
        } else if (groupId == -5L) {
            uri = isSearching() ? CardContract.CardSearchColumns.LATEST_URI
                    : CardContract.CardDataAllColumns.LATEST_ADDED_URI;
        } else {
            uri = ContentUris.withAppendedId((isSearching() ? CardContract.CardSearchColumns.GROUP_URI
                    : CardContract.CardDataAllColumns.GROUP_URI), groupId);
        }
        // Groups -4 and -5 use time order here as they do in the loader, and the adapter's sort
        // settings are set the same way. A different order would give positions that do not match
        // the rows on screen.
        if (groupId == -4L || groupId == -5L) {
            order = getSortOrder(getActivity(), 1);
            cardAdapter.sortType = 1;
            cardAdapter.sortOrder = 1;
        } else {
            cardAdapter.sortType = sortType;
            cardAdapter.sortOrder = sortOrder;
        }
        // As in the loader, group -4 keeps a selection only while searching, so the
        // recognize_state condition set above is dropped otherwise.
        if (groupId == -4L) {
            if (!isSearching()) {
                selection = null;
            }
        } else {
            selection = isSearching() ? buildSearchWhere(searchText) : null;
        }
        String tmp = "(select def_mycard from accounts where _id=" + accountId
        + ")";
        if (accountId > 0L) {
            // The own-card exclusion names _id and follows any search selection, as the loader's does.
            String idColumn = "_id";
            if (selection != null) {
                selection = selection + " AND (" + idColumn + " NOT IN " + tmp + ")";
            } else {
                selection = "(" + idColumn + " NOT IN " + tmp + ")";
            }
        }
        Cursor cursor = getActivity().getContentResolver().query(uri,
                new String[] {"_id"}, selection, null, order);
        if (cursor != null) {
            pos = -1;
            while (cursor.moveToNext()) {
                long cardID = cursor.getLong(0);
                Util.info(TAG, "cardID=" + cardID);
                pos++;
                // For example, with ids in the order 12, 5, 9 and a default id of 9, pos reaches
                // 2. The method returns 2 and sets cardCount to 3.
                if (cardID == selectedCardId) {
                    cardCount = cursor.getCount();
                    cursor.close();
                    // only used once, reset.
                    BcrApplication.sDefaultId = -1L;
                    return pos;
                }
            }
            cursor.close();
        }
        return -1;
    }


    private String getToolboxUrl() {
        return toolboxUrl;
    }

    /**
     * Passes mode 0 to the list's applyChoiceMode. It is used after returning from request 101 and
     * whenever the cards are refreshed.
     */
    public void resetChoiceMode() {
        lv.applyChoiceMode(0);
    }

    /**
     * Does nothing while the empty guide is visible. Otherwise it switches the list to multiple
     * choice, puts the adapter into choice mode, and hides the header panel and the login tip.
     */
    public void enterMultiSelectMode() {
        if (emptyView.getVisibility() == View.VISIBLE) {
            return;
        }
        Util.d(TAG, "domMultiMode");
        LogAgent2.logEvent(5061);
        if (lv.getChoiceMode() != ListView.CHOICE_MODE_MULTIPLE)
            lv.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        cardAdapter.choiceMode = true;
        cardAdapter.notifyDataSetChanged();
        cardAdapter.notifyDataSetChanged();
        multiSelectMode = true;
        hideCardListViewHeader();
        showLoginTipView(false);
    }

    public View getActionModeBar() {
        MainActivity host = (MainActivity) getActivity();
        return host.getActionModeBar();
    }

    public SearchView getSearchView() {
        return searchView;
    }

    /**
     * Capture is skipped when the application reports the capture limit. The intent carries the
     * current group, and "no_card_to_capture" is set when the empty guide is visible.
     */
    public void startCapture() {
        prefs.edit().putBoolean("HAS_SHOWED_BUBBLE_VIEW ", true).commit();
        BcrApplication app = (BcrApplication) getActivity().getApplication();
        if (!app.isCaptureLimited(getActivity())) {
            LogAgent2.logEvent(1078);
            Intent intent = new Intent(getActivity(),
                                       BcrCaptureActivity.class);
            intent.putExtra("group_id", groupId);
            intent.putExtra("CardHolderList.isFromCardHolder",
                            true);
            intent.putExtra("CardHolderList.isFromCardHolder",
                            true);
            intent.putExtra("INTENT_CAPTURE_CARD_FROM_CH", true);
            if (emptyView.getVisibility() == View.VISIBLE) {
                intent.putExtra("no_card_to_capture", true);
            }
            startActivity(intent);
        }
    }

    // Clears the fast scroller's header and list offsets through reflection.
    public void fixFastScroller() {
        try {
            Object fs;
            Field fld;
            // The scroller field is named mFastScroll from API 21 onwards and mFastScroller before
            // that. Zeroing mHeaderCount and mListOffset stops the scroller from adding the header
            // container to its positions. Missing fields are ignored, and the list keeps the
            // normal fast scroll.
            if (Build.VERSION.SDK_INT >= 21) {
                Field ff = AbsListView.class.getDeclaredField("mFastScroll");
                ff.setAccessible(true);
                fs = ff.get(lv);
            } else {
                Field ff = AbsListView.class.getDeclaredField("mFastScroller");
                ff.setAccessible(true);
                fs = ff.get(lv);
            }
            try {
                fld = fs.getClass().getDeclaredField("mHeaderCount");
                if (fld != null) {
                    fld.setAccessible(true);
                    fld.set(fs, 0);
                }
            } catch (Exception e) {
            }
            try {
                fld = fs.getClass().getDeclaredField("mListOffset");
                if (fld != null) {
                    fld.setAccessible(true);
                    fld.set(fs, 0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void hideActionModeBar() {
        getActionModeBar().setVisibility(View.GONE);
    }

    public boolean isMultiSelectMode() {
        return multiSelectMode;
    }

    /**
     * True while the search box is open, whether or not it holds text.
     */
    public boolean isSearchExpanded() {
        if (searchView != null) {
            return !searchView.isIconified();
        } else {
            return false;
        }
    }

    /** The main screen's title shows all cards and their count again. */
    void refreshMainTitle() {
        ((MainActivity) getActivity()).updateGroupInfo(-1L, getString(R.string.all_cards_category), cardCount);
    }

    public void enterSearchMode() {
    }

    /**
     * The text is cleared before setQuery, so isSearching is already false when the loader is
     * recreated. Loader 101 is destroyed and then restarted with the non-search columns and
     * address. The list background goes back to white whenever the fragment is added.
     */
    public void quitSearchMode() {
        Util.info(TAG, "quitSearchMode");
        if (searchView != null) {
            searchText = null;
            searchView.setQuery(searchText, false);
            searchView.setIconified(true);
            searchView.clearFocus();
            onSearchClosed();
            hideSoftInput();
            getLoaderManager().destroyLoader(101);
            initLoaders(true);
        }
        if (isAdded()) {
            lv.setBackgroundColor(getActivity().getResources().getColor(
                    R.color.color_white));
        }
    }

    /**
     * Chooses at most one prompt. Three or more reviews lead only to the login guide. Five or more
     * batch captures with the batch flag set show the review guide once, or the login guide if it
     * is not shown. A new capture shows the card guide at three or more reserved counts, or the
     * ten-cards guide at ten or more cards. Three or more card sends whose last source was
     * "send_mycard_me" show the send guide. Otherwise the login guide is tried.
     */
    public void checkCommentGuide() {
        int commentTimes = prefs.getInt("key_comment_times", -1);
        int shareContactTimes = prefs.getInt("key_send_card_times", 0);
        if (commentTimes >= 3) {
            showLoginGuideIfNeeded();
        } else {
            int scanCardTimes = prefs.getInt("BATCH_CAPTURE_COUNT", -1);
            boolean isBatchCapture = prefs.getBoolean("IS_FIRST_BATCH_CAPTURE", false);
            if (scanCardTimes >= 5 && isBatchCapture) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("BATCH_CAPTURE_COUNT", -1).commit();
                boolean isShow = CommentGuideUtil.showCommentGuide(getActivity(), "more");
                if (!isShow) {
                    showLoginGuideIfNeeded();
                }
            } else if (hasNewCapture) {
                hasNewCapture = false;
                if (CommentGuideUtil.reservedCount >= 3) {
                    CommentGuideUtil.showCommentGuide(getActivity(), "card");
                } else if (CommentGuideUtil.reservedLimit >= 10) {
                    CommentGuideUtil.showCommentGuide(getActivity(), "10cards");
                }
            } else {
                String lastSendCard = prefs.getString(
                        "key_send_card_last_from", "");
                if (shareContactTimes >= 3 &&
                        TextUtils.equals(lastSendCard, "send_mycard_me")) {
                    CommentGuideUtil.showCommentGuide(getActivity(), "sendcard");
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.remove("key_send_card_last_from").commit();
                } else {
                    showLoginGuideIfNeeded();
                }
            }
        }
    }

    /**
     * Sets the header row and its tag for onClick. A logged-out user with a cached account sees
     * "continue registering" (tag 0), unless the cached flag for password recovery is set, in
     * which case the header is hidden. Otherwise one failure gives the singular title and two or
     * more the plural (tag 1). None hides the header. Nothing changes while the search box is
     * open.
     */
    public void updateHeader() {
        Util.d(TAG, "ddebug updateHeader  mFailNum " + failCardCount);
        if (isSearchExpanded()) {
            return;
        }
        String account = prefs.getString("key_register_catche_account", null);
        boolean b = prefs.getBoolean("key_register_catche_is_find_pwd", false);
        if (Util.isNotLoggedIn(getActivity()) && !TextUtils.isEmpty(account)) {
            Object tag = headerView.getTag();
            // The event is logged only when the header moves into the registration state from
            // another tag or no tag. Later reloads in the same state do not log it again.
            if (tag == null || ((Integer) tag).intValue() != 0) {
                LogAgent2.logEvent(5213);
            }
            if (!b) {
                headerTitle.setText(R.string.c_title_continue_register);
                failIcon.setVisibility(View.GONE);
                headerIcon.setImageResource(R.drawable.ic_notification_notice);
                headerView.setVisibility(View.VISIBLE);
                headerView.setTag(Integer.valueOf(0));
            } else {
                headerView.setVisibility(View.GONE);
            }
            return;
        }
        if (failCardCount > 0) {
            if (failCardCount > 1) {
                headerTitle.setText(R.string.c_title_fail_lists);
            } else {
                headerTitle.setText(R.string.c_title_fail_list);
            }
            failIcon.setVisibility(View.VISIBLE);
            headerIcon.setImageResource(R.drawable.ic_warning);
            headerView.setVisibility(View.VISIBLE);
            headerView.setTag(Integer.valueOf(1));
        } else {
            headerView.setVisibility(View.GONE);
        }
    }

    /**
     * Restarts both loaders and leaves choice mode. onActivityResult and onTaskFinished call it
     * after changes made elsewhere.
     */
    protected void refreshCards() {
        initLoaders(true);
        resetChoiceMode();
    }

    /**
     * A request to show can be overruled by the stored dismissal from the cancel button. The show
     * event is traced only when the tip goes from hidden to visible.
     */
    void showLoginTipView(boolean show) {
        if (show) {
            show = prefs.getBoolean("KEY_SHOW_LOGIN_TIP_VIEW", true);
        }
        if (show) {
            if (loginTipView.getVisibility() != View.VISIBLE) {
                LogAgent.trace("OS_CH", "show_sync_after_login", null);
                loginTipView.setVisibility(View.VISIBLE);
            }
        } else {
            loginTipView.setVisibility(View.GONE);
        }

    }

    /**
     * Shows or hides the boss-cards entry and its divider. While visible, the red dot follows the
     * same preference that onClick clears.
     */
    public void setBossCardsVisible(boolean isVisible) {
        if (isVisible) {
            headerSwitcherView.findViewById(R.id.panel_take_boss_cards).setVisibility(View.VISIBLE);
            headerSwitcherView.findViewById(R.id.line_take_boss_cards).setVisibility(View.VISIBLE);

            boolean b = prefs.getBoolean("KEY_TAKE_BOSS_CARDS_SHOW_RED_STAR", true);
            if (b) {
                View view = headerSwitcherView.findViewById(R.id.tv_general_red_hot);
                view.setVisibility(View.VISIBLE);
            }
            else {
                View view = headerSwitcherView.findViewById(R.id.tv_general_red_hot);
                view.setVisibility(View.GONE);
            }

        } else {
            headerSwitcherView.findViewById(R.id.panel_take_boss_cards).setVisibility(View.GONE);
            headerSwitcherView.findViewById(R.id.line_take_boss_cards).setVisibility(View.GONE);
        }
    }

    private void showEmptyView(boolean visible) {
        if (visible) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Takes effect at the next onCreateOptionsMenu, so a caller that needs the change at once must
     * invalidate the options menu.
     */
    public void setOptionsMenuEnabled(boolean enabled) {
        optionsMenuEnabled = enabled;
    }

    void addHeaderItem(View view) {
        headerContainer.addView(view);
    }

    /**
     * Shows the checked count in the title. When every row is checked, for example 5 of 5,
     * unselect-all replaces select-all, and otherwise select-all is offered. It also keeps the
     * adapter in choice mode and the header panel hidden.
     */
    private void updateCheckState(ActionMode mode) {
        long[] checkedItemIds = lv.getCheckedItemIds();
        int count = cardAdapter.getCount();
        mode.setTitle(getString(R.string.c_select_card_num, Integer.valueOf(checkedItemIds.length)));
        Menu menu = mode.getMenu();
        if (checkedItemIds.length == count) {
            AppUtils.setMenuItemsVisible(menu, R.id.ic_card_btn_select_all, false,
                    R.id.ic_card_btn_unselect_all, true);
        } else {
            AppUtils.setMenuItemsVisible(menu, R.id.ic_card_btn_select_all, true,
                    R.id.ic_card_btn_unselect_all, false);
        }
        enableAdapterChoiceMode();
        multiSelectMode = true;
        hideCardListViewHeader();
    }

    /**
     * Stores the new type, logs it, sets sortOrder (1 for time, 0 for name and company) and
     * rebuilds the sort clause, then reloads. During a search the search view is set to stay
     * expanded.
     */
    public void changeSortType(int type) {
        currentSection = IndexAdapter.getIndexKey((String) null);
        prefs.edit().putInt("setting_sort_type", type).commit();
        LogAgent2.logEvent(type == 0 ? 1085 : type == 1 ? 1086 : 1087);
        sortType = type;
        if (type == 1) {
            sortOrder = 1;
        } else if (type == 0) {
            sortOrder = 0;
        } else if (type == 2) {
            sortOrder = 0;
        }
        sortClause = getSortOrder(getActivity(), type);
        cardAdapter.sortType = type;
        cardAdapter.sortOrder = sortOrder;
        initLoaders(true);
        getActivity().supportInvalidateOptionsMenu();
        if (isSearching()) {
            searchView.setIconifiedByDefault(false);
        }
    }

    void addFooterItem(View view) {
        footerContainer.addView(view);
    }

    /**
     * Works out the index text for the first visible row. The list position is turned into a
     * cursor position by subtracting the header views, and a negative result is clamped to 0. For
     * example, position 3 with one header gives cursor row 2. The column read depends on the sort,
     * and the text changes only when the section differs from currentSection.
     */
    static void updateSectionHeader(PeopleFragment fragment, Cursor cursor) {
        int position = fragment.lv.getFirstVisiblePosition() - fragment.lv.getHeaderViewsCount();
        if (position < 0) {
            position = 0;
        }
        int type = fragment.sortType;
        String previous = null;
        String section;
        // Time order formats sort_time (column 1) and shows it from character 5 onwards. Name
        // order uses sort_name_pinyin (column 2), or the family or given name column when the
        // name-order setting asks for it. Company order uses column 4.
        if (type == 1) {
            if (cursor != null && cursor.moveToPosition(position)) {
                previous = fragment.currentSection;
                section = IndexAdapter.formatTime(cursor.getString(1), false);
            } else {
                section = null;
            }
        } else {
            int column = 2;
            if (type == 0) {
                if (!Util.isDefaultNameSort(fragment.getActivity())) {
                    if (Util.isSortLastFirst(fragment.getActivity())) {
                        if (cursor != null) {
                            column = cursor.getColumnIndex("sort_family_name_pinyin");
                        }
                    } else if (Util.isSortFirstLast(fragment.getActivity()) && cursor != null) {
                        column = cursor.getColumnIndex("sort_given_name_pinyin");
                    }
                }
            } else if (type == 2) {
                column = 4;
            }
            if (cursor != null && cursor.moveToPosition(position)) {
                String value = cursor.getString(column);
                previous = fragment.currentSection;
                section = fragment.cardAdapter.formatField(value, fragment.sortType);
            } else {
                section = null;
            }
        }
        if (section != null && section.length() > 0 && !TextUtils.equals(previous, section)) {
            fragment.currentSection = section;
            if (fragment.sortType == 1) {
                fragment.toastText.setText(section.substring(5));
            } else {
                fragment.toastText.setText(section);
            }
        }
    }

    /**
     * Walks the visible children downwards from totalIndex and returns the first whose name text
     * is tagged with the adapter id at position, or -1. The tag is read as a Long, so any tagged
     * name view must hold one.
     */
    int findItemViewIndex(int totalIndex, int position) {
        AppUtils.logStringInt("MSG_LIST_SELECT totalIndex : ", totalIndex, TAG);
        long itemId = cardAdapter.getItemId(position);
        for (; totalIndex >= 0; totalIndex--) {
            View childAt = lv.getChildAt(totalIndex);
            if (childAt != null) {
                View itemView = childAt.findViewById(R.id.ll_item_animator);
                if (itemView != null) {
                    TextView tvName = (TextView) itemView.findViewById(R.id.nameText);
                    if (tvName != null && ((Long) tvName.getTag()).longValue() == itemId) {
                        return totalIndex;
                    }
                }
            }
        }
        return -1;
    }

    // Builds the join and WHERE clause that matches the keyword against cards and their notes.
    public static String buildSearchSelection(String keyword) {
        boolean empty = TextUtils.isEmpty(keyword);
        String converted = null;
        if (empty) {
            return null;
        }
        // The key is converted to Traditional (chtKey) and Simplified (chsKey) Chinese. The card
        // clause matches the search, note and visit columns against the Simplified form, and
        // against the Traditional form when it is non-empty.
        String key = Util.formatSearchKey(keyword);
        StringBuffer noteBuffer = new StringBuffer();
        StringBuffer cardBuffer = new StringBuffer();
        String chtKey = BCREngine.chineseConverChsCht(key, true);
        String chsKey = BCREngine.chineseConverChsCht(key, false);
        String chsLiteral = escapeSqlLiteral(chsKey);
        cardBuffer.append("(search like '%" + chsLiteral + "%' OR " + "note" + " like '%"
                + chsLiteral + "%' OR " + "visit_log" + " like '%"
                + chsLiteral + "%' OR " + "visit_result" + " like '%"
                + chsLiteral + "%' ");
        if (!TextUtils.isEmpty(chtKey)) {
            String chtLiteral = escapeSqlLiteral(chtKey);
            cardBuffer.append(" OR search like '%" + chtLiteral + "%' OR " + "note" + " like '%"
                    + chtLiteral + "%' OR " + "visit_log" + " like '%"
                    + chtLiteral + "%' OR " + "visit_result" + " like '%"
                    + chtLiteral + "%' ");
        }
        // Decides which extra forms the notes subquery tries. Identical conversions drop the
        // Traditional form. Otherwise the Traditional form is dropped if it equals the key, and
        // the Simplified form is added as converted if it differs from the key. For an already
        // Simplified key, only the key and its Traditional form are tried.
        if (chtKey.equals(chsKey)) {
            chtKey = null;
        } else {
            if (key.equals(chtKey)) {
                chtKey = null;
            }
            if (!key.equals(chsKey)) {
                converted = chsKey;
            }
        }
        String keyLiteral = escapeSqlLiteral(key);
        noteBuffer.append("(data8 LIKE '%" + keyLiteral + "%' ");
        noteBuffer.append(" OR data5 LIKE '%" + keyLiteral + "%' ");
        noteBuffer.append(" OR data6 LIKE '%" + keyLiteral + "%' ");
        if (!TextUtils.isEmpty(chtKey)) {
            String chtLiteral = escapeSqlLiteral(chtKey);
            noteBuffer.append(" OR data8 LIKE '%" + chtLiteral + "%' ");
            noteBuffer.append(" OR data5 LIKE '%" + chtLiteral + "%' ");
            noteBuffer.append(" OR data6 LIKE '%" + chtLiteral + "%' ");
        }
        if (!TextUtils.isEmpty(converted)) {
            String convertedLiteral = escapeSqlLiteral(converted);
            noteBuffer.append(" OR data8 LIKE '%" + convertedLiteral + "%' ");
            noteBuffer.append(" OR data5 LIKE '%" + convertedLiteral + "%' ");
            noteBuffer.append(" OR data6 LIKE '%" + convertedLiteral + "%' ");
        }
        // Keys shorter than two characters skip the pinyin columns. For example, "a" matches only
        // the search, note and visit columns, while "ab" also matches company, name, family and
        // given pinyin.
        if (!TextUtils.isEmpty(key) && key.length() >= 2) {
            cardBuffer.append(" OR sort_comapny_pinyin like '%" + keyLiteral + "%' OR " + "sort_name_pinyin"
                    + " like '%" + keyLiteral + "%'" + " OR " + "sort_family_name_pinyin"
                    + " like '%" + keyLiteral + "%'" + " OR "
                    + "sort_given_name_pinyin" + " like '%" + keyLiteral + "%'");
        }
        StringBuffer noteClause = noteBuffer.append(")");
        StringBuffer cardClause = cardBuffer.append(")");
        // The result is not a bare condition. It is a LEFT JOIN over the notes grouped by contact,
        // then a WHERE. Each card gets at most one joined notes row, with note, visit_log and
        // visit_result taken from that contact's matching notes.
        return " LEFT JOIN ( SELECT data8 AS note,data5 AS visit_log,data6 AS visit_result,contact_id AS n_id FROM notes WHERE "
                + noteClause.toString() + " GROUP BY contact_id) ON n_id=_id WHERE " + cardClause.toString();
    }

    /**
     * Doubles single quotes so the value stays inside its quoted LIKE pattern. For example, it's
     * becomes it''s, and null stays null.
     */
    private static String escapeSqlLiteral(String value) {
        if (value == null) {
            return null;
        }
        return value.replace("'", "''");
    }

    /**
     * Opens the search view and submits the keyword. setQuery with true fires onQueryTextChange,
     * which loads the results, and then onQueryTextSubmit. Without a search view it does nothing.
     */
    public void beginSearch(String keyword) {
        if (searchView != null) {
            Util.d(TAG, "beginSearch");
            searchView.setIconifiedByDefault(false);
            searchView.setQuery(keyword, true);
        }
    }

    /**
     * Select-all and unselect-all set the check on every adapter position, then update the title
     * and swap the two menu items. Every other item goes to handleActionItem. Returns true in
     * every case.
     */
    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        Menu menu = mode.getMenu();
        if (item.getItemId() == R.id.ic_card_btn_select_all) {
            LogAgent2.logEvent(5068);
            int count = cardAdapter.getCount();
            for (int i = 0; i < count; i++) {
                lv.setItemChecked(i, true);
            }
            mode.setTitle(getString(R.string.c_select_card_num, Integer.valueOf(lv.getCheckedItemIds().length)));
            menu.findItem(R.id.ic_card_btn_select_all).setVisible(false);
            menu.findItem(R.id.ic_card_btn_unselect_all).setVisible(true);
            enableAdapterChoiceMode();
        } else if (item.getItemId() == R.id.ic_card_btn_unselect_all) {
            LogAgent2.logEvent(5069);
            int count = cardAdapter.getCount();
            for (int i = 0; i < count; i++) {
                lv.setItemChecked(i, false);
            }
            mode.setTitle(getString(R.string.c_select_card_num, Integer.valueOf(lv.getCheckedItemIds().length)));
            menu.findItem(R.id.ic_card_btn_select_all).setVisible(true);
            menu.findItem(R.id.ic_card_btn_unselect_all).setVisible(false);
            enableAdapterChoiceMode();
        } else {
            handleActionItem(item, item.getItemId());
        }
        return true;
    }

    @Override
    public void onTaskFinished() {
        if (!isDetached()) {
            refreshCards();
        }
    }

    /**
     * Starting the action mode hides the search view and the host's bottom bar, and also the
     * search bar while searching. It shows the host's action bar, with its regroup, export, save
     * and more buttons wired to ToolbarClickListener. Unselect-all stays hidden until everything
     * is checked.
     */
    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        normalMode = false;
        searchView.setVisibility(View.GONE);
        actionMode = mode;
        LogAgent2.logEvent(5070);
        mode.setTitle(getString(R.string.c_select_card_num, Integer.valueOf(0)));
        getActivity().getMenuInflater().inflate(R.menu.people_fragment_actionmode, menu);
        menu.findItem(R.id.ic_card_btn_unselect_all).setVisible(false);
        View bar = getActionModeBar();
        bar.setVisibility(View.VISIBLE);
        int[] ids = {R.id.menu_item_regroup, R.id.menu_item_export,
                R.id.menu_item_save2system, R.id.menu_item_actionmode_more};
        for (int id : ids) {
            bar.findViewById(id).setOnClickListener(new ToolbarClickListener(this));
        }
        bottomPanel.setVisibility(View.VISIBLE);
        MainActivity activity = (MainActivity) getActivity();
        activity.hideBottomBar();
        if (isSearching()) {
            activity.hideSearchBar();
        }
        return true;
    }

    /**
     * Undoes onCreateActionMode. If the search box is still open, the bottom panel and bottom bar
     * stay hidden and the search bar returns. Otherwise both bars come back along with the header
     * panel. Choice mode and multiSelectMode are cleared in both cases.
     */
    @Override
    public void onDestroyActionMode(ActionMode mode) {
        normalMode = true;
        lv.setChoiceMode(ListView.CHOICE_MODE_NONE);
        hideActionModeBar();
        if (isSearchExpanded()) {
            bottomPanel.setVisibility(View.GONE);
        } else {
            bottomPanel.setVisibility(View.VISIBLE);
        }
        if (!isSearchExpanded()) {
            ((MainActivity) getActivity()).showBottomBar();
        } else {
            MainActivity activity = (MainActivity) getActivity();
            activity.hideBottomBar();
            activity.showSearchBar();
        }
        CardListAdapter adapter = cardAdapter;
        adapter.choiceMode = false;
        adapter.notifyDataSetChanged();
        actionMode = null;
        multiSelectMode = false;
        if (!isSearchExpanded()) {
            showCardListViewHeader();
        }
        searchView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onActionItemChecked(ActionMode mode, int position, long id, boolean checked) {
        updateCheckState(mode);
    }

    /**
     * Restarts the loaders when needed. A changed account refreshes VIP data, tells the host and
     * is recorded. Loader 101 restarts on an account change, on its first start or when forced.
     * Loader 103 restarts on every call. The sort clause is rebuilt first, so the loader always
     * uses the current sortType.
     */
    public void initLoaders(Boolean forceReload) {
        long currentAccountId = ((BcrApplication) getActivity().getApplicationContext()).getCurrentAccountId();
        boolean accountChanged = false;
        if (currentAccountId != accountId) {
            VipAccountManager.getInstance(getActivity().getApplication()).refreshVipInfo(getActivity());
            ((MainActivity) getActivity()).onAccountChanged();
            accountInfoLoaded = false;
            accountId = currentAccountId;
            accountChanged = true;
        }
        sortClause = getSortOrder(getActivity(), sortType);
        LoaderManager loaderManager = getLoaderManager();
        if (accountChanged || !loaderStarted || forceReload) {
            if (cardLoaderCallbacks == null) {
                cardLoaderCallbacks = new CardLoaderCallbacks();
            }
            loaderManager.restartLoader(101, null, cardLoaderCallbacks);
            loaderStarted = true;
        }
        if (failCountLoaderCallbacks == null) {
            failCountLoaderCallbacks = new FailCountLoaderCallbacks();
        }
        loaderManager.restartLoader(103, null, failCountLoaderCallbacks);
    }

    /**
     * Re-runs the empty-view decision with the adapter's current count and a new connection flag,
     * without reloading. Before the first card load there are no callbacks and nothing happens.
     */
    public void refreshEmptyGuide(boolean hasConnection) {
        CardLoaderCallbacks callbacks = cardLoaderCallbacks;
        if (callbacks != null) {
            callbacks.showGuideIfGroupEmpty(cardAdapter.getCount(), hasConnection);
        }
    }

    /**
     * The search filter of the card lists that search through the card_search addresses: those
     * append it to their card query and read the note and visit columns that its notes join adds,
     * so it is buildSearchSelection's. Null for no text.
     */
    public static String buildSearchWhere(String text) {
        return buildSearchSelection(text);
    }

    /**
     * Returns the ORDER BY text for a sort type. Type 1 gives "sort_time DESC,
     * UPPER(sort_name_pinyin) ASC" and type 2 orders by company pinyin, then newest first. Type 0
     * uses the name, family or given pinyin column, according to the name-order setting. An
     * unknown type, or no matching setting, gives an empty string.
     */
    public static String getSortOrder(Context context, int type) {
        Util.d(TAG, type + "\t ");
        StringBuffer buffer = new StringBuffer();
        if (type != 0) {
            if (type != 1) {
                if (type == 2) {
                    buffer.append("UPPER(sort_comapny_pinyin)  ASC , sort_time  DESC");
                }
            } else {
                buffer.append("sort_time  DESC, UPPER(sort_name_pinyin) ASC");
            }
        } else if (Util.isDefaultNameSort(context)) {
            buffer.append("UPPER(sort_name_pinyin)  ASC , sort_time  DESC");
        } else if (Util.isSortLastFirst(context)) {
            buffer.append("UPPER(sort_family_name_pinyin)  ASC , sort_time  DESC");
        } else if (Util.isSortFirstLast(context)) {
            buffer.append("UPPER(sort_given_name_pinyin)  ASC , sort_time  DESC");
        }
        return buffer.toString();
    }

    /**
     * Acts on the checked card ids. Regroup opens group selection, "more" opens
     * CardMenuDialogFragment with the group and cards, save copies the cards to the system
     * contacts, and export starts the export. With nothing checked it only shows a toast.
     */
    public void handleActionItem(MenuItem item, int itemId) {
        long[] checkedItemIds = lv.getCheckedItemIds();
        if (checkedItemIds != null && checkedItemIds.length >= 1) {
            ArrayList<Long> list = new ArrayList<>(checkedItemIds.length);
            for (long cardId : checkedItemIds) {
                list.add(Long.valueOf(cardId));
            }
            if (itemId == R.id.menu_item_regroup) {
                LogAgent2.logEvent(101138);
                selectGroupForCards(list);
            } else if (itemId == R.id.menu_item_actionmode_more) {
                LogAgent2.logEvent(101140);
                CardMenuDialogFragment dialog = new CardMenuDialogFragment();
                dialog.setListener(this);
                Bundle bundle = new Bundle();
                bundle.putLong("gid", groupId);
                bundle.putSerializable("cards", list);
                dialog.setArguments(bundle);
                dialog.setTargetFragment(this, 0);
                dialog.show(getFragmentManager(), "MoreOPTION");
            } else if (itemId == R.id.menu_item_save2system) {
                LogAgent2.logEvent(101139);
                Util.saveToSystemContacts(getActivity(), list, this, false);
            } else if (itemId == R.id.menu_item_export) {
                LogAgent2.logEvent(5079);
                exportCards(list, this);
            }
            return;
        }
        AppUtils.showFragmentToast(this, R.string.no_card_select, Toast.LENGTH_SHORT);
    }

    /**
     * Progress from 0 up to, but not including, 100 is sent as handler message 6 after 50 ms. Any
     * pending one is removed first, so rapid updates collapse into the latest. 100 or more, or a
     * negative value, ends the sync, and the result runnable runs on the UI thread. For example,
     * 42.5 posts a message and 100 shows the result.
     */
    void updateSyncProgress(float progress, SyncStatus status) {
        if (!(progress >= 100.0F) && !(progress < 0.0F)) {
            handler.removeMessages(6);
            handler.sendMessageDelayed(handler.obtainMessage(6, status), 50L);
        } else {
            getActivity().runOnUiThread(new SyncResultRunnable(this, status));
        }
    }

    /**
     * Opens the export confirmation with the chosen type, path and cards. The fragment is set as
     * both its callback and its target.
     */
    @Override
    public void onSelectionChanged(int type, String path, ArrayList<Long> list) {
        ExportDialogFragment dialog = new ExportDialogFragment();
        dialog.setCallback(this);
        dialog.setTargetFragment(this, 0);
        Bundle bundle = new Bundle();
        bundle.putString("path", path);
        bundle.putInt("type", type);
        bundle.putSerializable("cards", list);
        dialog.setArguments(bundle);
        dialog.show(getFragmentManager(), "EXPORT_CONFIRM");
    }

    /**
     * Hands the gray-test data to GrayTestTextUpdater on the shared AppExecutors executor.
     */
    private void showGrayTest(GrayTestInfo.Data data) {
        AppExecutors.getInstance().getExecutor().execute(new GrayTestTextUpdater(this, data));
    }

    public void onGroupSelected(String name, int count) {
    }

    /**
     * Returns false because the menu built in onCreateActionMode needs no change before each
     * display.
     */
    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

}
