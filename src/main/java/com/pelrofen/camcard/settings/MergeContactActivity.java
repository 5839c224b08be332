/*
 * Finds duplicate contacts and lets the user merge them, either one group at a time through a
 * detail screen or all at once on a thread pool. On create it loads the keys of groups the user
 * chose to ignore. ContactDuplicateCheckTask then asks ContactMerger for exact duplicates in the
 * background; when none are left outside the ignored groups, it switches to part-same mode and
 * loads looser matches instead. Results become MergeCandidate rows kept in parallel lists: all
 * rows, each group's first row, and per-group lists indexed by the group number stored in each
 * row's position. The adapter reads displayedItems, which the menu, the back key and activity
 * results refill from those lists. Ignore keys are written back in onStop.
 */
package com.pelrofen.camcard.settings;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrofen.BCRLite.R;
import com.pelrofen.actionbar.ActionBarActivity;
import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.assistant.AssistantUtil;
import com.pelrofen.camcard.discoverymodule.utils.CompanyCacheUtil;
import com.pelrofen.camcard.main.ImageLoader2;
import com.pelrofen.log.LogAgent2;
import com.pelrofen.nativelib.ContactMerger;
import com.pelrofen.nativelib.ContactMerger.MergerResultItem;
import com.pelrofen.tsapp.sync.SyncService;
import com.pelrofen.util.PhoneAndCompanyLoader;

import ui.progress.ProgressDialog2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MergeContactActivity extends ActionBarActivity {

    /**
     * Preference key suffixed with the current user id; onCreate resets its value to an empty
     * string.
     */
    private static final String KEY_NOT_JOIN_DUPLICATE_CHECK = "KEY_NOT_JOIN_DUPLICATE_CHECK";

    /**
     * Request code for MergerContactDetailActivity; onActivityResult treats a RESULT_OK for it as
     * the group at currentGroupPos having been merged.
     */
    static int REQUEST_CODE_MERGE_DETAIL = 1020;
    /**
     * Request code whose RESULT_OK removes contextItem from its lists, as the context menu's first
     * item does.
     */
    static int REQUEST_CODE_EDIT_GROUP = 1021;

    /** Keeps the tapped row's position (the click listener passes the row's position tag). */
    void setupTrialBanner(Integer position) {
        scrollPosition = position;
    }

    /**
     * Cleared in onStop.
     */
    public static boolean isInForeground = false;

    ListView listView;
    /**
     * Every candidate of the exact-match result, in group order; the expanded list shows it.
     */
    List<MergeCandidate> normalItems;
    /**
     * The first candidate of each exact-match group, which are the rows of the collapsed list. Its
     * size is the count on the merge button and the progress maximum, and a group's entry is
     * removed once that group is merged through the detail screen.
     */
    List<MergeCandidate> normalFirstItems;
    /**
     * Every candidate of the part-same result, in group order.
     */
    List<MergeCandidate> partSameItems;
    /**
     * The list the adapter is bound to; it is cleared and refilled in place so the adapter keeps
     * the same object.
     */
    List<MergeCandidate> displayedItems;
    /**
     * Per-group lists as first built by the check task; nothing here changes them afterwards,
     * unlike the copies in normalGroups.
     */
    List<List<MergeCandidate>> normalGroupsRaw;
    /**
     * Copies of the raw groups indexed by MergeCandidate.position. Removed members are dropped
     * from these, and a merged group is cleared while keeping its index.
     */
    List<List<MergeCandidate>> normalGroups;
    List<Integer> mergedGroupsPartSame;
    /**
     * Indexes of groups merged one at a time through the detail screen, used to count the groups
     * that still remain.
     */
    List<Integer> mergedGroupsNormal;
    /**
     * Per-group part-same lists; the adapter hands the row's group to the loader, and the size
     * gives the count left.
     */
    List<List<MergeCandidate>> partSameGroupsRaw;
    List<List<MergeCandidate>> partSameGroups;
    /**
     * Keys of groups the user chose not to check, each being that group's sorted ids joined by
     * commas as filterCheckedGroups builds them.
     */
    List<String> notCheckIds;

    /**
     * Exact-match result items keyed by id, handed to the loader for every row.
     */
    private Map<Long, MergerResultItem> normalResultMap;
    private Map<Long, MergerResultItem> partSameResultMap;
    private View allMergedView;
    private View emptyView;
    Button mergeButton;
    TextView sameDescText;
    MenuItem expandMenuItem;

    View headerView;
    View topDescLayout;
    View bottomLayout;


    PhoneAndCompanyLoader cardBinder;
    ImageLoader2 contactUpdater;

    /**
     * Index, within the current mode's group list, of the group shown in the detail screen.
     */
    int currentGroupPos = 0;
    private SharedPreferences prefs;

    /**
     * Current account id, appended to the preference key.
     */
    long userId = 0;

    /**
     * True while the list shows only each group's first row.
     */
    boolean isCollapsed = true;
    /**
     * True while the list shows the members of one group.
     */
    boolean isShowingSingleGroup = false;
    /**
     * True when no unignored exact duplicates were found, so part-same groups are shown instead.
     */
    boolean isPartSameMode = false;
    /**
     * Row chosen from the context menu or sent to editing; it must be set before
     * onContextItemSelected or the edit result reads it.
     */
    MergeCandidate contextItem;
    /**
     * Saved scroll state of the list; refreshDisplayList discards it.
     */
    Parcelable listState;
    /**
     * Set after a detail merge succeeds, so that backing out of a later detail screen still
     * rebuilds the list.
     */
    private boolean hasPendingMerge = false;
    /**
     * Number of exact-match groups found by the check, reported as merged in the all-merged text.
     */
    int totalGroupCount;
    int mergeCount = 0;
    /** The row tapped last; MergeSelectionRunnable brings it back into view. */
    int scrollPosition;
    /**
     * Part-same groups left; it is shown in the title and lowered by each detail merge.
     */
    int partSameGroupCount = 0;
    ProgressDialog2 mergeProgressDialog;

    /**
     * Starting progress of the merge dialog.
     */
    int mergeProgress = 0;
    private ExecutorService mergeExecutor = null;
    long startTime;
    /**
     * Receives messages from the merge tasks; pending ones are dropped in onDestroy.
     */
    private Handler uiHandler = new MergeHandler(this);
    View.OnCreateContextMenuListener contextMenuListener =  new MergeContextMenuListener(this);
    View.OnClickListener clickListener =  new MergeItemClickListener(this);

    // dismisses the merge progress dialog if it is showing
    static void dismissMergeProgressDialog(MergeContactActivity activity) {
        ProgressDialog2 dialog = activity.mergeProgressDialog;
        if (dialog != null && dialog.isShowing()) {
            activity.mergeProgressDialog.dismiss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK ends the chain of detail screens; if one of them merged
        // a group, the list is rebuilt at the bottom.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_MERGE_DETAIL) {
                if (!hasPendingMerge) {
                    hasPendingMerge = true;
                }
                if (!isPartSameMode) {
                    if (expandMenuItem != null) {
                        expandMenuItem.setVisible(true);
                    }
                    // The collapsed list holds only the group's first member, so that entry goes
                    // and the merge button count drops with it.
                    MergeCandidate candidate = normalGroups.get(currentGroupPos).get(0);
                    if (normalFirstItems.contains(candidate)) {
                        normalFirstItems.remove(candidate);
                    }
                } else {
                    partSameGroupCount--;
                    // With no part-same groups left, the title loses its count.
                    if (partSameGroupCount == 0) {
                        setTitle(R.string.cc_base_10_contact_merge_label);
                    } else {
                        setTitle(getString(R.string.cc_base_10_contact_merge_label_part_same, partSameGroupCount));
                    }
                }
                // Members leave the flat list, and the group list is cleared rather than removed
                // so later groups keep the index stored in their candidates' position.
                for (MergeCandidate candidate : (isPartSameMode ? partSameGroups : normalGroups).get(currentGroupPos)) {
                    (isPartSameMode ? partSameItems : normalItems).remove(candidate);
                }
                (isPartSameMode ? partSameGroups : normalGroups).get(currentGroupPos).clear();
                // Merged indexes are kept so the number of groups still ahead can be worked out.
                if (isPartSameMode) {
                    mergedGroupsPartSame.add(currentGroupPos);
                } else {
                    mergedGroupsNormal.add(currentGroupPos);
                }
                mergeButton.setText(getString(R.string.cc_base_10_merge_at_once,
                        normalFirstItems.size()));

                // Moves past following groups that are already empty and stops just before the
                // next group that has members; the increment below then lands on that group.
                while (currentGroupPos + 1 < (isPartSameMode ? partSameGroups : normalGroups).size()
                        && (isPartSameMode ? partSameGroups : normalGroups).get(currentGroupPos + 1).size() == 0) {
                    currentGroupPos++;
                }

                // Counts merged groups beyond the current index; they lie ahead but need no work,
                // so they are left out of the remaining count.
                int count = 0;
                for (Integer i : isPartSameMode ? mergedGroupsPartSame : mergedGroupsNormal) {
                    if (i > currentGroupPos) {
                        count++;
                    }
                }
                currentGroupPos++;
                if (currentGroupPos < (isPartSameMode ? partSameGroups : normalGroups).size()) {
                    Intent intent = new Intent(this, MergerContactDetailActivity.class);
                    // Sorting uses MergeCandidate.compareTo, so the ids go out newest
                    // lastModifyTime first.
                    List<MergeCandidate> sortList = new ArrayList<>();
                    sortList.addAll((isPartSameMode ? partSameGroups : normalGroups).get(currentGroupPos));
                    Collections.sort(sortList);
                    ArrayList<Integer> list = new ArrayList<>();
                    for (MergeCandidate candidate : sortList) {
                        // The value kept in groupIndex is the result item's id, narrowed here to
                        // int for the extra.
                        list.add((int) candidate.groupIndex);
                    }

                    intent.putIntegerArrayListExtra("EXTAR_DUPLICATE_IDS", list);
                    // Example: with 5 groups, merged indexes {3, 1}, and group 1 just merged with
                    // group 2 non-empty, count is 1. currentGroupPos becomes 2, and the extra is 5
                    // - 2 - 1 - 1 = 1, namely group 4.
                    intent.putExtra("EXTRA_REMAIN_MERGE_GROUP",
                            (isPartSameMode ? partSameGroups : normalGroups).size() - currentGroupPos - 1 - count);
                    startActivityForResult(intent, REQUEST_CODE_MERGE_DETAIL);
                    overridePendingTransition(R.anim.slide_right_to_left_in, R.anim.slide_right_to_left_out);
                } else {
                    // With no group after this one, the chain ends and the list is rebuilt.
                    refreshDisplayList();
                }
            } else if (requestCode == REQUEST_CODE_EDIT_GROUP) {
                (isPartSameMode ? partSameItems : normalItems).remove(contextItem);
                (isPartSameMode ? partSameGroups : normalGroups).get(contextItem.position).remove(contextItem);

                // The edited row has left its lists; the list shown is rebuilt, from its group
                // alone in single-group view.
                displayedItems.clear();
                if (isShowingSingleGroup) {
                    displayedItems.addAll(normalGroups.get(contextItem.position));
                } else {
                    displayedItems.addAll(isPartSameMode ? partSameItems : normalItems);
                }
                listAdapter.notifyDataSetChanged();
            }
        } else if (hasPendingMerge) {
            // Reached when the user backs out of a detail screen after at least one merge in the
            // chain.
            refreshDisplayList();
            hasPendingMerge = false;
        }
    }

    @Override
    public void onBackPressed() {
        // In single-group view, back returns to the collapsed list of first rows and restores the
        // controls hidden for that view; only otherwise does the activity close.
        if (isShowingSingleGroup) {
            isShowingSingleGroup = false;
            isCollapsed = true;
            displayedItems.clear();
            displayedItems.addAll(normalFirstItems);
            listAdapter.notifyDataSetChanged();
            // Posted so it runs after the list has taken the new data.
            listView.post(new MergeRestoreStateRunnable(this));
            setTitle(R.string.cc_base_10_contact_merge_label);
            expandMenuItem.setVisible(true);
            bottomLayout.setVisibility(View.VISIBLE);
            headerView.setVisibility(View.VISIBLE);
            topDescLayout.setVisibility(View.VISIBLE);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Menu item 0 drops contextItem from the flat list and from its group, then rebuilds what
        // is shown the same way an edit result does.
        if (item.getItemId() == 0) {
            LogAgent2.onEvent(101063);
            (isPartSameMode ? partSameItems : normalItems).remove(contextItem);
            (isPartSameMode ? partSameGroups : normalGroups).get(contextItem.position).remove(contextItem);

            displayedItems.clear();
            if (isShowingSingleGroup) {
                displayedItems.addAll(normalGroups.get(contextItem.position));
            } else {
                displayedItems.addAll(isPartSameMode ? partSameItems : normalItems);
            }
            listAdapter.notifyDataSetChanged();
        }
        return super.onContextItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The application is flagged as merging right after the base call; onDestroy clears the
        // flag.
        super.onCreate(savedInstanceState);
        ((BcrApplication)getApplication()).setMergingContacts(true);
        setContentView(R.layout.activity_merge_contact);
        listView = (ListView) findViewById(R.id.lv_contact_merger);
        View headerView = getLayoutInflater().inflate(R.layout.merger_header, listView, false);
        listView.addHeaderView(headerView);
        emptyView = findViewById(R.id.rl_no_duplicate_cards);
        allMergedView = findViewById(R.id.rl_have_merge_all_same_cards);
        mergeButton = (Button) findViewById(R.id.bt_merge);
        mergeButton.setOnClickListener(new MergeButtonClickListener(this));
        this.headerView = headerView;
        topDescLayout = headerView.findViewById(R.id.ll_top_desc);
        sameDescText = (TextView) headerView.findViewById(R.id.tv_same_desc);
        sameDescText.setText(Html.fromHtml(getString(R.string.cc_base_10_all_same_desc)));
        bottomLayout = findViewById(R.id.ll_bottom);
        normalItems = new ArrayList<>();
        normalFirstItems = new ArrayList<>();
        displayedItems = new ArrayList<>();
        partSameItems = new ArrayList<>();
        normalGroupsRaw = new ArrayList<>();
        normalGroups = new ArrayList<>();
        partSameGroupsRaw = new ArrayList<>();
        mergedGroupsNormal = new ArrayList<Integer>();
        mergedGroupsPartSame = new ArrayList<Integer>();
        partSameGroups = new ArrayList<>();

        contactUpdater = ImageLoader2.getInstance(new Handler());
        new HashMap<Long, MergerResultItem>();
        normalResultMap = new HashMap<Long, MergerResultItem>();
        partSameResultMap = new HashMap<Long, MergerResultItem>();

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        userId = ((BcrApplication) getApplicationContext()).getCurrentAccountId();
        // Resets the user's value to an empty string; commit writes it before returning.
        prefs.edit().putString(KEY_NOT_JOIN_DUPLICATE_CHECK + userId, "").commit();

        // 加载忽略重复的ID
        String json = CompanyCacheUtil.readCacheFile(this, "not_check_list.json." + ((BcrApplication) getApplicationContext()).getCurrentAccount().getUid());
        List<String> notCheckIdList = new ArrayList<>();
        // Expected form is {"data":[{"ids":"..."}]}, the shape onStop writes, with one entry per
        // ignored group; a missing file or empty text leaves the list empty.
        if (!TextUtils.isEmpty(json)) {
            JSONObject obj;
            try {
                obj = new JSONObject(json);
                JSONArray jsonArray = obj.getJSONArray("data");
                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        String ids = object.getString("ids");
                        notCheckIdList.add(ids);
                    }
                }
            } catch (JSONException e) {
                // Entries read before a parse error are kept.
                e.printStackTrace();
            }
        }
        // Must be set before the check starts, because filterCheckedGroups dereferences it.
        notCheckIds = notCheckIdList;
        cardBinder = PhoneAndCompanyLoader.getInstance(new Handler());

        // 检测名片重复。如果没有重复，检测半相同的名片
        new ContactDuplicateCheckTask(this).execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Id 2 is the expand/shrink toggle handled in onOptionsItemSelected. The menu may be built
        // before or after the check ends, which is why other code null-checks this field.
        expandMenuItem = menu.add(Menu.NONE, 2, Menu.NONE, R.string.cc_base_10_expand);
        expandMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        // Shown only when there are rows and the mode is not part-same.
        if (displayedItems.size() > 0) {
            expandMenuItem.setVisible(true);
            if (isPartSameMode) {
                expandMenuItem.setVisible(false);
            }
        } else {
            expandMenuItem.setVisible(false);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        if (cardBinder != null) {
            cardBinder.release();
        }

        if (mergeExecutor != null) {
            // shutdown accepts no new tasks but lets submitted merges run to completion.
            mergeExecutor.shutdown();
        }

        BcrApplication mApp = (BcrApplication) getApplication();
        mApp.setMergingContacts(false);
        // If the application was marked upgraded, an automatic sync is started once and the mark
        // is cleared.
        if (mApp.isUpgraded()) {
            Intent intent = new Intent(this, SyncService.class);
            intent.setAction("com.pelrofen.camcard_SYNC_AUTO");
            startService(intent);
            mApp.setUpgraded(false);
        }

        // Drops pending merge messages so none reach this activity after it is gone.
        uiHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // In single-group view, home acts like back; otherwise the default handling runs.
                if (isShowingSingleGroup) {
                    isShowingSingleGroup = false;
                    isCollapsed = true;
                    displayedItems.clear();
                    displayedItems.addAll(normalFirstItems);
                    listAdapter.notifyDataSetChanged();

                    listView.post(new MergeRestoreStateTask(this));
                    setTitle(R.string.cc_base_10_contact_merge_label);
                    expandMenuItem.setVisible(true);
                    bottomLayout.setVisibility(View.VISIBLE);
                    headerView.setVisibility(View.VISIBLE);
                    topDescLayout.setVisibility(View.VISIBLE);
                } else {
                    super.onOptionsItemSelected(item);
                }
                break;
            case 2:
                // Toggles between all rows and first rows only; the item's title names the action
                // the next tap will take.
                if (isCollapsed) {
                    displayedItems.clear();
                    item.setTitle(R.string.cc_base_10_shrink);
                    isCollapsed = false;
                    displayedItems.addAll(normalItems);
                    listAdapter.notifyDataSetChanged();
                    LogAgent2.onEvent(101050);
                } else {
                    item.setTitle(R.string.cc_base_10_expand);
                    displayedItems.clear();
                    isCollapsed = true;
                    displayedItems.addAll(normalFirstItems);
                    listAdapter.notifyDataSetChanged();
                    LogAgent2.onEvent(101051);
                }
                break;
        }
        return false;
    }

    @Override
    protected void onStop() {
        // 记录忽略重复的ID
        if (notCheckIds != null && notCheckIds.size() != 0) {
            // Serialized in the shape onCreate reads, one object per key, to the account's file;
            // when there are no keys, the write is skipped.
            List<String> notCheckGroupId = notCheckIds;

            JSONObject jsonObj = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            try {
                for (String id : notCheckGroupId) {
                    JSONObject object = new JSONObject();
                    object.put("ids", id);
                    jsonArray.put(object);
                }
                jsonObj.put("data", jsonArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            CompanyCacheUtil.writeCacheFile(this, "not_check_list.json." + ((BcrApplication) getApplicationContext()).getCurrentAccount().getUid(), jsonObj.toString());
        }
        // Once the check has finished, an empty list means no duplicates are left, so the matching
        // assistant entry is removed.
        if (listAdapter != null && displayedItems.size() == 0) {
            AssistantUtil.deleteByData5(this, 1);
        }
        isInForeground = false;
        super.onStop();
    }

    /**
     * Rebuilds displayedItems after merges. A single-group view falls back to the collapsed first
     * rows; otherwise every row of the current mode is shown. checkEmptyState runs before the
     * adapter is notified, so an empty list already has its all-merged or empty view.
     */
    private void refreshDisplayList() {
        displayedItems.clear();

        if (isShowingSingleGroup) {
            displayedItems.addAll(normalFirstItems);
            isCollapsed = true;
            isShowingSingleGroup = false;
            setTitle(R.string.cc_base_10_contact_merge_label);
            headerView.setVisibility(View.VISIBLE);
            topDescLayout.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.VISIBLE);
        } else {
            displayedItems.addAll(isPartSameMode ? partSameItems : normalItems);
        }
        checkEmptyState();
        listAdapter.notifyDataSetChanged();
        // A non-empty list drops the saved scroll state and posts ScrollToSelectionRunnable; an
        // empty one saves the blue-item flag as false.
        if (displayedItems.size() != 0) {
            listState = null;
            listView.post(new ScrollToSelectionRunnable(this));
        } else {
            MergeContactUtil.saveDuplicateBlueItemFlag(this, false);
        }
    }

    /**
     * Used when no exact-match rows remain. It loads part-same results synchronously through
     * initSamePartList, hides the list header and uses allMergedView as the empty view.
     */
    final void showAllMergedState() {
        initSamePartList();
        headerView.setVisibility(View.GONE);
        topDescLayout.setVisibility(View.GONE);
        expandMenuItem.setVisible(false);
        TextView textView = (TextView) allMergedView.findViewById(R.id.tv_have_merged_cards);
        listView.setEmptyView(allMergedView);
        displayedItems.clear();
        listAdapter.notifyDataSetChanged();
        bottomLayout.setBackgroundResource(R.color.color_transparent);

        View button = allMergedView.findViewById(R.id.bt_go_manually_merge);
        // If part-same groups remain, the text adds their count and a button leads to them with
        // the merge button hidden. Otherwise the merge button is relabelled Done and given
        // FinishOnClickListener.
        if (partSameGroupsRaw.size() > 0) {
            button.setVisibility(View.VISIBLE);
            // Example: with 4 groups found and 2 part-same groups left, the two strings, filled
            // with 4 and 2, are joined with ", ".
            String content = getString(R.string.cc_base_10_have_merged_all_same_cards, totalGroupCount)
                    + ", " + getString(R.string.cc_base_10_left_part_same_cards, partSameGroupsRaw.size());
            textView.setText(content);
            LogAgent2.onEventWithValue(101048, partSameGroupsRaw.size());
            LogAgent2.onEvent(101061);
            // Part-same mode counts down from this value once the user follows the button.
            partSameGroupCount = partSameGroupsRaw.size();
            button.setOnClickListener(new ShowPartSameClickListener(this));

            mergeButton.setVisibility(View.GONE);
        } else {
            MergeContactUtil.saveDuplicateBlueItemFlag(this, false);
            LogAgent2.onEvent(101062);
            textView.setText(getString(R.string.cc_base_10_have_merged_all_same_cards, totalGroupCount));
            button.setVisibility(View.GONE);
            mergeButton.setText(R.string.button_done);
            mergeButton.setOnClickListener(new FinishOnClickListener(this));
        }
    }

    /**
     * Acts only on an empty list: exact-match mode moves to the all-merged state, while part-same
     * mode shows emptyView and hides the header, the bottom bar and the expand item.
     */
    final void checkEmptyState() {
        if (displayedItems.size() == 0) {
            if (!isPartSameMode) {
                showAllMergedState();
            } else {
                listView.setEmptyView(emptyView);
                expandMenuItem.setVisible(false);
                bottomLayout.setVisibility(View.GONE);
                headerView.setVisibility(View.GONE);
                topDescLayout.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Mode 0 of getDuplicateArray gives the part-same matches. Ignored groups are dropped and the
     * rest are split into groups the same way the check task splits exact matches. partSameItems
     * is appended to, not cleared.
     */
    private void initSamePartList() {
        MergerResultItem[] mergerResults = ContactMerger.getDuplicateArray(this, 0);
        Util.info("MergeContactActivity", " initSamePartList   mergerResults isArrayContentEmpty xxx> " + MergeContactUtil.isEmptyArray(mergerResults));
        List<Integer> notCheckGroupId = new ArrayList<>();

        List<MergeCandidate> list = new ArrayList<>();
        List<MergeCandidate> wholeGroup = new ArrayList<>();
        partSameGroupsRaw.clear();
        partSameGroups.clear();
        // notCheckGroupId receives the ids of ignored groups, which the loop below skips.
        mergerResults = filterCheckedGroups(mergerResults, notCheckGroupId);
        if (mergerResults != null && mergerResults.length != 0) {
            Util.d("MergeContactActivity", "initSamePartList   MergerResults mergerResults.length xxx> " + mergerResults.length);
            Util.d("MergeContactActivity", "initSamePartList   notCheckGroupId xxx> " + notCheckGroupId.size());

            boolean hasDuplicate = false;
            int groupIndex = -1;
            int groupIndexInGroup = 0;
            for (int i = 0; i < mergerResults.length; i++) {
                MergerResultItem item = mergerResults[i];
                if (!notCheckGroupId.contains(item.getGroupId())) {
                    hasDuplicate = true;
                    // The first item seen for an id stays; later items with the same id do not
                    // replace it.
                    if (!partSameResultMap.containsKey(item.getId())) {
                        partSameResultMap.put(item.getId(), item);
                    }
                    // A new group starts at the first item or where the group id changes;
                    // groupIndex counts only kept groups, so it stays dense when ignored groups
                    // are skipped.
                    if (i == 0 || mergerResults[i].getGroupId() != mergerResults[i - 1].getGroupId()) {
                        groupIndex++;
                        groupIndexInGroup = 0;
                    }
                    // The first argument is the item's id, which MergeCandidate keeps in
                    // groupIndex; the local groupIndex is the group number, stored in position.
                    MergeCandidate candidate = new MergeCandidate(item.getId(), item.lastModifyTime, null, groupIndex, groupIndexInGroup++);
                    partSameItems.add(candidate);
                    // Example: group ids 0,0,1 give position/index pairs 0/0, 0/1 and 1/0. At the
                    // third item groupIndex is 1, so the list of the first two is stored and a
                    // fresh list begins, which the add after the loop stores.
                    if (groupIndex != 0 && mergerResults[i].getGroupId() != mergerResults[i - 1].getGroupId()) {
                        partSameGroupsRaw.add(list);
                        wholeGroup.addAll(list);
                        partSameGroups.add(wholeGroup);
                        list = new ArrayList<>();
                        wholeGroup = new ArrayList<MergeCandidate>();
                    }
                    list.add(candidate);
                }
            }

            // Without any kept item the empty list is not stored, so no empty group appears.
            if (hasDuplicate) {
                partSameGroupsRaw.add(list);
                wholeGroup.addAll(list);
                partSameGroups.add(wholeGroup);
            }
        }
    }

    /**
     * Merges all remaining exact-match groups at once, submitting one MergeContactTask per group
     * to a fixed pool; the tasks report through uiHandler.
     */
    final void startMerge() {

        LogAgent2.onEvent(101059);
        mergeProgressDialog = new ProgressDialog2(MergeContactActivity.this);
        mergeProgressDialog.setProgressStyle(1);
        mergeProgressDialog.setTitle(getString(R.string.cc_base_10_merging));
        mergeProgressDialog.setCancelable(false);
        mergeProgressDialog.setProgress(mergeProgress);
        // One step per group still listed in the collapsed view.
        mergeProgressDialog.setMax(normalFirstItems.size());
        // The dialog cannot be cancelled; the back key is routed to MergeCancelCallback.
        mergeProgressDialog.setBackListener(new MergeCancelCallback(this));
        mergeProgressDialog.show();
        int threadCount = Util.getCpuCount();
        List<Integer> groupIndexes = new ArrayList<Integer>();
        startTime = System.currentTimeMillis();
        // One more thread than the CPU count reported by Util.
        mergeExecutor = Executors.newFixedThreadPool(threadCount + 1);
        for (int i = 0; i < normalGroups.size(); i++) {
            groupIndexes.clear();
            for (MergeCandidate contact: normalGroups.get(i)) {
                groupIndexes.add((int) contact.groupIndex);
            }
            // Groups emptied by a detail merge or by removing their members are skipped.
            if (groupIndexes.size() != 0) {
                mergeExecutor.execute(new MergeContactTask(groupIndexes, this, uiHandler));
            }
        }
    }

    /**
     * Marks ignored groups and regroups the items. For each group id, it collects that group's
     * items, sorts them and joins their ids with commas; when notCheckIds holds that key, the
     * group id goes into notCheckGroupId. Ignored items stay in the result, so callers must still
     * skip them. Returns null for empty input or when every group is ignored.
     */
    private MergerResultItem[] filterCheckedGroups(MergerResultItem[] mergerResults, List<Integer> notCheckGroupId) {
        if (MergeContactUtil.isEmptyArray(mergerResults)) {
            return null;
        }
        // Items must be sorted by ascending group id, since the last item's id plus one is taken
        // as the group count.
        int groupCount = mergerResults[mergerResults.length - 1].getGroupId() + 1;
        int length = mergerResults.length;

        StringBuilder sb = new StringBuilder();
        List<MergerResultItem> sameResults = new ArrayList<>();
        List<MergerResultItem> allResults = new ArrayList<>();
        int j = 0;
        for (int i = 0; i < groupCount; i++) {
            sb.delete(0, sb.length());
            sameResults.clear();
            int lastIndex = j;
            // The scan resumes after the previous group's last item and stops at the first item of
            // a later group.
            for (; j < length; j++) {
                if (i == mergerResults[j].getGroupId()) {
                    sameResults.add(mergerResults[j]);
                    lastIndex = j;
                } else if (i < mergerResults[j].getGroupId()) {
                    break;
                }
            }
            Collections.sort(sameResults);
            for (MergerResultItem result : sameResults) {
                sb.append(result.getId() + ",");
            }

            allResults.addAll(sameResults);
            // Example: a group whose sorted items have ids 12 and 40 builds "12,40," and is looked
            // up as "12,40".
            if (notCheckIds.contains(sb.substring(0, sb.length() - 1))) {
                notCheckGroupId.add(i);
            }
            j = lastIndex + 1;
        }

        if (notCheckGroupId.size() == groupCount) {
            return null;
        } else {
            // toArray reuses mergerResults when it is large enough, so the regrouped items
            // overwrite the caller's array.
            return allResults.toArray(mergerResults);
        }
    }

    /**
     * One row of the list. The constructor stores the result item's id in groupIndex, the group
     * number in position and the place within the group in groupIndexInGroup; getGroupIndex
     * returns position and getId2 returns the id.
     */
    public static class MergeCandidate implements Comparable{
        long groupIndex;
        int position;                   // index of group
        int groupIndexInGroup;       // index in group
        public long lastModifyTime;
        String key;

        public MergeCandidate() {

        }

        public MergeCandidate(long id, long time, String key, int groupIndex, int indexInGroup) {
            this.groupIndex = id;
            this.position = groupIndex;
            this.key = key;
            this.groupIndexInGroup = indexInGroup;
            this.lastModifyTime = time;
        }

        public int getGroupIndex() {
            return this.position;
        }

        public long getId2() {
            return this.groupIndex;
        }

        @Override
        public int compareTo(Object obj) {
            if (obj == null || !(obj instanceof MergeCandidate)) {
                return 0;
            }
            // Compares the other's time with this one's, so sorting puts the newest first: times
            // 100 and 200 sort as 200, 100. An object that is not a candidate compares as equal.
            return Long.valueOf(((MergeCandidate) obj).lastModifyTime).compareTo(lastModifyTime);
        }

    }

    /**
     * Binds the list it is given, which is displayedItems itself, so refills show after
     * notifyDataSetChanged.
     */
    class MergeListAdapter extends BaseAdapter {

        final MergeContactActivity activity = MergeContactActivity.this;
        List<MergeCandidate> items;

        MergeListAdapter(List<MergeCandidate> list) {
            this.items = list;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        public MergeCandidate getListItem(int position) {
            return items.get(position);
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return (long) position;
        }

        @Override
        public int getItemViewType(int position) {
            return super.getItemViewType(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            MergePanelHolder headerViews;
            if (convertView == null) {
                headerViews = new MergePanelHolder();
                view = getLayoutInflater().inflate(R.layout.contact_merger_panel, null);
                headerViews.ignoreButton = view.findViewById(R.id.tv_ignore);
                headerViews.mergeButton = view.findViewById(R.id.tv_merge);
                headerViews.companyPanel = view.findViewById(R.id.ll_company_panel);
                headerViews.phonePanel = view.findViewById(R.id.ll_phone_panel);
                headerViews.namePanel = view.findViewById(R.id.ll_name_panel);

                headerViews.cardImage = (ImageView) view.findViewById(R.id.cardImageView);
                headerViews.nameText = (TextView) view.findViewById(R.id.tv_name);
                headerViews.phoneText = (TextView) view.findViewById(R.id.tv_phone);
                headerViews.companyText = (TextView) view.findViewById(R.id.tv_company);

                headerViews.bottomLayout = view.findViewById(R.id.rl_bottom_layout);
                headerViews.contactMergerLayout = view.findViewById(R.id.ll_contact_merger);
                headerViews.dividerView = view.findViewById(R.id.v_divider);
                headerViews.duplicateNumText = (TextView) view.findViewById(R.id.tv_duplicate_num);

                view.setTag(headerViews);
            } else {
                headerViews = (MergePanelHolder) convertView.getTag();
                view = convertView;
            }

            // Recycled views keep the previous row's state, so the image, divider, bar and count
            // are reset before the conditions below.
            headerViews.cardImage.setImageResource(R.drawable.default_card);
            headerViews.dividerView.setVisibility(View.GONE);
            headerViews.bottomLayout.setVisibility(View.GONE);

            headerViews.phoneText.setTag(items.get(position).groupIndex);
            headerViews.duplicateNumText.setVisibility(View.GONE);
            // The loader gets the current mode's result map and, in part-same mode only, the raw
            // group list for this row's group.
            cardBinder.loadContactInfo(MergeContactActivity.this, headerViews.nameText, headerViews.contactMergerLayout, headerViews.cardImage, headerViews.phoneText, headerViews.companyText, headerViews.namePanel, headerViews.phonePanel, headerViews.companyPanel, position, items.get(position).groupIndex,
                    isPartSameMode ? partSameResultMap : normalResultMap, isPartSameMode ? partSameGroupsRaw.get(items.get(position).position) : null,
                    new MergeContactItemBinder(this));

            // divider above the item
            if ((position == 0 && isShowingSingleGroup)
                    || (isCollapsed  && position != 0)
                    || (position > 1 && items.get(position).position != items.get(position - 1).position)) {
                // Set for the first row of a single-group view, for every row but the first in the
                // collapsed list, and for rows after the second whose group differs from the row
                // above.
                headerViews.dividerView.setVisibility(View.VISIBLE);
            }

            // In the collapsed list each row stands for a group, so it shows that group's current
            // member count from normalGroups.
            if (isCollapsed && (!isShowingSingleGroup)) {
                headerViews.duplicateNumText.setVisibility(View.VISIBLE);
                headerViews.duplicateNumText.setText(getString(R.string.cc_base_10_duplicate_num, normalGroups.get(items.get(position).position).size()));
            }

            // expanded or single group: bottom bar after the last item of each group
            if ((!isCollapsed || isShowingSingleGroup) && (
                    (position + 1) == items.size()
                            || items.get(position).position != items.get(position + 1).position)) {
                // Example: rows in groups 0, 0, 1 get the bar on the second and third rows.
                headerViews.bottomLayout.setVisibility(View.VISIBLE);
            }

            // Listeners are created on each bind with the row's position, since a recycled view
            // may now show another row.
            headerViews.ignoreButton.setOnClickListener(new IgnoreClickListener(this, position));
            headerViews.mergeButton.setOnClickListener(new ViewDetailClickListener(this, position));
            return view;
        }

    }

    /**
     * Views found once per inflated row and kept in its tag.
     */
    private static class MergePanelHolder {

        View mergeButton;
        View ignoreButton;
        TextView nameText;
        TextView phoneText;
        View dividerView;
        View bottomLayout;
        View companyPanel;
        View phonePanel;
        View namePanel;
        TextView companyText;
        View contactMergerLayout;
        ImageView cardImage;
        TextView duplicateNumText;
    }


    MergeListAdapter listAdapter;

    /**
     * Runs the exact-match check off the UI thread and fills the activity's lists. The adapter is
     * created only in onPostExecute, so nothing observes those lists while they are filled.
     */
    public class ContactDuplicateCheckTask extends AsyncTask<List<?>, Void, Void> {

        private ProgressDialog2 progressDialog;
        Context context;
        long startTime;

        ContactDuplicateCheckTask(Context context) {
            this.context = context;
        }

        @Override
        protected Void doInBackground(List<?>... params) {
            startTime = System.currentTimeMillis();

            // Mode 1 is the one logged as MODE_ACCURATE.
            MergerResultItem[] mergerResuck = ContactMerger.getDuplicateArray(MergeContactActivity.this, 1);
            Util.info("MergeContactActivity", " TimeConsume   MODE_ACCURATE : " + (System.currentTimeMillis() - startTime));
            Util.info("MergeContactActivity", " MODE_ACCURATE mergerResults isArrayContentEmpty ---> " + MergeContactUtil.isEmptyArray(mergerResuck));
            List<Integer> notCheckGroupId = new ArrayList<>();
            MergerResultItem[] mergerResults = filterCheckedGroups(mergerResuck, notCheckGroupId);
            // With no unignored results, the task switches to part-same mode with the expanded
            // layout and loads those groups instead.
            if (MergeContactUtil.isEmptyArray(mergerResults)) {
                isPartSameMode = true;
                isCollapsed = false;
                initSamePartList();
            } else {
                Util.d("MergeContactActivity", "MODE_ACCURATE   MergerResults mergerResults.length---> " + mergerResults.length);
                Util.d("MergeContactActivity", "MODE_ACCURATE   notCheckGroupId ---> " + notCheckGroupId.size());
                List<MergeCandidate> list = new ArrayList<>();
                List<MergeCandidate> wholeGroup = new ArrayList<>();
                startTime = System.currentTimeMillis();
                Util.info("MergeContactActivity", " TimeConsume   MODE_ACCURATE getData End: " + (System.currentTimeMillis() - startTime));
                int groupIndex = -1;
                int groupIndexInGroup = 0;
                for (int i = 0; i < mergerResults.length; i++) {
                    MergerResultItem item = mergerResults[i];

                    if (!notCheckGroupId.contains(item.getGroupId())) {
                        if (!normalResultMap.containsKey(item.getId())) {
                            normalResultMap.put(item.getId(), item);
                        }
                        MergeCandidate candidate;
                        // The first kept row of each group also goes into normalFirstItems for the
                        // collapsed list.
                        if (i == 0 || mergerResults[i].getGroupId() != mergerResults[i - 1].getGroupId()) {
                            groupIndex++;
                            groupIndexInGroup = 0;
                            candidate = new MergeCandidate(item.getId(), item.lastModifyTime, null, groupIndex, groupIndexInGroup++);
                            normalFirstItems.add(candidate);
                        } else {
                            candidate = new MergeCandidate(item.getId(), item.lastModifyTime, null, groupIndex, groupIndexInGroup++);
                        }
                        normalItems.add(candidate);
                        // Same grouping as initSamePartList: the previous group's list is stored
                        // when a later group begins.
                        if (groupIndex != 0 && mergerResults[i].getGroupId() != mergerResults[i - 1].getGroupId()) {
                            normalGroupsRaw.add(list);
                            wholeGroup.addAll(list);
                            normalGroups.add(wholeGroup);
                            list = new ArrayList<>();
                            wholeGroup = new ArrayList<MergeCandidate>();
                        }
                        list.add(candidate);
                    }
                }
                // The last group is stored after the loop; filterCheckedGroups returned results
                // not all ignored, so this group has members.
                normalGroupsRaw.add(list);
                wholeGroup.addAll(list);
                normalGroups.add(wholeGroup);
                // Counted before any merge changes the groups.
                totalGroupCount = normalGroupsRaw.size();
                Util.info("MergeContactActivity", " TimeConsume   Merge End: " + (System.currentTimeMillis() - startTime));
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            setTitle(R.string.cc_base_10_contact_merge_label);
            displayedItems.clear();
            // Part-same mode shows every row and puts the group count in the title when there is
            // one; exact-match mode shows first rows and the merge-all count.
            if (isPartSameMode) {
                displayedItems.addAll(partSameItems);
                partSameGroupCount = partSameGroupsRaw.size();
                if (partSameGroupCount > 0) {
                    setTitle(getString(R.string.cc_base_10_contact_merge_label_part_same, partSameGroupCount));
                }
                LogAgent2.onEventWithValue(101047, partSameGroupsRaw.size());
            } else {
                displayedItems.addAll(normalFirstItems);
                mergeButton.setText(getString(R.string.cc_base_10_merge_at_once, normalFirstItems.size()));
                LogAgent2.onEventWithValue(101046, normalFirstItems.size());
            }

            // The expand item is null-checked because the options menu may not be built yet, and
            // it is hidden again in part-same mode.
            if (displayedItems.size() > 0) {
                if (expandMenuItem != null) {
                    expandMenuItem.setVisible(true);
                }
                headerView.setVisibility(View.VISIBLE);
                topDescLayout.setVisibility(View.VISIBLE);
                if (isPartSameMode) {
                    if (expandMenuItem != null) {
                        expandMenuItem.setVisible(false);
                    }
                    sameDescText.setText(Html.fromHtml(getString(R.string.cc_base_10_part_same_desc)));
                } else {
                    bottomLayout.setVisibility(View.VISIBLE);
                }
            } else {
                if (expandMenuItem != null) {
                    expandMenuItem.setVisible(false);
                }
            }
            // The adapter is created only here, after the background work has filled the lists.
            listAdapter = new MergeListAdapter(displayedItems);
            listView.setAdapter(listAdapter);
            listView.setEmptyView(emptyView);

            // The dialog is dismissed only while the activity is not finishing.
            if (!MergeContactActivity.this.isFinishing()) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
            Util.info("MergeContactActivity", "ContactDuplicateCheckTaskall consume : " + ((System.currentTimeMillis() - startTime)));

            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown for the length of the background check and dismissed in onPostExecute.
            progressDialog = new ProgressDialog2(MergeContactActivity.this);
            progressDialog.setMessage(getString(R.string.cc_base_10_checking));
            progressDialog.setCancelable(true);
            progressDialog.show();
            // Cancelling the checking dialog goes to MergeCancelListener.
            progressDialog.setOnCancelListener(new MergeCancelListener(this));
        }


    }

}
