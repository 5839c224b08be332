/*
 * Searches the user's contact groups by name and lets the user open, rename or choose options for
 * a match. loadGroups runs QueryGroupsRunnable on a new thread, fillGroups rebuilds allGroups from
 * a cursor, and filterGroups copies the entries whose names match the search text into
 * matchedGroups, which GroupListAdapter shows. Both lists are CopyOnWriteArrayList, so one thread
 * can iterate a list while another changes it without a ConcurrentModificationException. An
 * EventBus subscription registered in onCreate and removed in onDestroy reloads the groups
 * whenever the groups-count URI is posted.
 */
package com.pelrofen.camcard.main.activitys;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import app.util2.CommonUtils;
import app.util.AppUtils;

import com.pelrofen.BCRLite.R;
import com.pelrofen.actionbar.ActionBarActivity;
import com.pelrofen.camcard.main.SyncGroupTask;
import com.pelrofen.camcard.main.fragments.GroupMemberFragment;
import com.pelrofen.camcard.provider.ProviderSyncHelper;
import com.pelrofen.camcard.thirdpartlogin.LinkClickSpan;

import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SearchGroupActivity extends ActionBarActivity
{
    /**
     * fillGroups reads cursor columns by position, so a cursor given to it must put _id,
     * group_name, the integer column and group_index at positions 0 to 3, as listed here.
     */
    private static final String[] GROUPS_PRO = new String[] {
        "_id", "group_name", "group_desc", "group_index", "sync_gid"
    };

    EditText searchInput;
    ImageView cleanButton;

    private CopyOnWriteArrayList<GroupItem> allGroups = new CopyOnWriteArrayList<GroupItem>();

    CopyOnWriteArrayList<GroupItem> matchedGroups = new CopyOnWriteArrayList<GroupItem>();
    private ListView resultList;
    private LinearLayout emptyResultContainer;
    private TextView noGroupHint;
    private TextView footerHint;

    GroupListAdapter groupAdapter;

    /**
     * Each call starts a new thread; synchronized only guards the thread start, not the query
     * itself. The dbChanged flag is passed on to the runnable.
     */
    private synchronized void loadGroups(boolean dbChanged) {
        new Thread(new QueryGroupsRunnable(this, dbChanged)).start();
    }

    int mode = 0;

    SyncGroupTask.OnCompleteListener syncListener = new SyncGroupCallback(this);

    ContactsGroupActivity.GroupOptionDialog chooseOptionDialog;

    /**
     * Builds a fresh span each call, so each TextView gets its own instance. The span covers the
     * whole string in the colour #1da9ff, and a click runs GoToCardholderClickListener.
     */
    public SpannableString saveIndustryChoice() {
        String goToString = getResources().getString(R.string.cc_base_3_5_search_contacts);
        SpannableString sGoToContactGroup = new SpannableString(goToString);

        int color = Color.parseColor("#1da9ff");
        LinkClickSpan spanBack = new LinkClickSpan(new GoToCardholderClickListener(this), color);
        sGoToContactGroup.setSpan(spanBack, 0, goToString.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);

        return sGoToContactGroup;
    }

    String keyword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this precedes
        // super.onCreate and setContentView.
        supportRequestWindowFeature(1);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_group);
        if (getSupportActionBar() != null) {
            // The default action bar is hidden and the layout's toolbar is installed as the
            // support action bar below.
            getSupportActionBar().hide();
        }
        loadGroups(false);
        Toolbar toolbar = findViewById(R.id.search_group_toolbar);
        toolbar.setNavigationIcon(R.drawable.back);
        toolbar.setNavigationOnClickListener(new FinishClickListener(this));
        setSupportActionBar(toolbar);
        searchInput = (EditText)findViewById(R.id.search_group_EditText);
        cleanButton = (ImageView)findViewById(R.id.search_group_clean_ImageView);
        emptyResultContainer = (LinearLayout) findViewById(R.id.empty_group_result_container);
        noGroupHint = (TextView) findViewById(R.id.search_no_group_find_contacts);
        noGroupHint.append(getResources().getString(R.string.cc_base_3_5_no_group_try_to_find_contact) + " ");
        noGroupHint.append(saveIndustryChoice());
        // LinkMovementMethod is what sends touches to the ClickableSpan; without it the appended
        // link text cannot be clicked.
        noGroupHint.setMovementMethod(LinkMovementMethod.getInstance());
        resultList = (ListView )findViewById(R.id.search_group_list_view);

        View footerView = LayoutInflater.from(this).inflate(R.layout.search_group_contacts_footer_view, null);
        footerHint = (TextView) footerView.findViewById(R.id.search_group_contacts_footer);
        footerHint.append(getResources().getString(R.string.cc_base_3_5_try_to_find_contact) + " ");
        footerHint.append(saveIndustryChoice());
        footerHint.setMovementMethod(LinkMovementMethod.getInstance());
        // The footer is added as not selectable, so tapping it does not reach the item click
        // listener.
        resultList.addFooterView(footerView, null, false);

        CommonUtils.showSoftKeyboardDelayed(this, searchInput);
        searchInput.addTextChangedListener(new SearchGroupTextWatcher(this));

        searchInput.setOnEditorActionListener(new SearchGroupEditorActionListener(this));

        cleanButton.setOnClickListener(new ClearSearchClickListener(this));

        // The adapter holds matchedGroups itself, so filterGroups changes the list in place and
        // then notifies the adapter.
        groupAdapter = new GroupListAdapter(this, matchedGroups, true);
        resultList.setAdapter(groupAdapter);
        resultList.setOnItemClickListener(new GroupItemClickListener(this));
        resultList.setOnItemLongClickListener(new SearchGroupItemLongClickListener(this));

        // Registered last, after the views that filterGroups uses exist; the matching unregister
        // is in onDestroy.
        EventBus.getDefault().register(this);
    }

    public String getSearchText() {
        // Returns null if called before onCreate has found the input field.
        if (searchInput != null) {
            return AppUtils.getTrimmedText(searchInput);
        }
        return null;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleDbChange(Uri uri) {
        // Only the groups-count URI triggers a reload; other posted URIs are ignored, as are
        // events after the activity reports itself destroyed.
        if (!isActivityDestroyed() && uri.equals(ProviderSyncHelper.GroupsCountColumns.CONTENT_URI)) {
            loadGroups(true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Returns the stored sort type, or 1 when the preference has never been written.
     */
    public int loadIndustryChoice() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(SearchGroupActivity.this);
        return sp.getInt("setting_sort_type", 1);
    }

    void showChooseOption(GroupItem group) {
        chooseOptionDialog = ContactsGroupActivity.GroupOptionDialog
                .newInstance(group, new SearchGroupListener(this));
        chooseOptionDialog.show(getSupportFragmentManager(), "SearchGroupActivity_ChooseOptionDialog");
    }

    void fillGroups(Cursor c) {
        if (c != null) {
            allGroups.clear();
            while (c.moveToNext()) {
                String name;
                GroupItem groupItem;
                String index = c.getString(3);
                long grId = c.getLong(0);
                // Rows whose group_index trims to MyCards show the localized label_mycard text
                // instead of the stored name; a null group_index would throw here.
                if ("MyCards".equals(index.trim())) {
                    name = getString(R.string.label_mycard);
                    groupItem = new GroupItem(name, c.getInt(2), grId);
                } else {
                    name = c.getString(1);
                    groupItem = new GroupItem(name, c.getInt(2), grId);
                }
                allGroups.add(groupItem);
            }
        }
    }

    void openGroupMembers(GroupItem item) {
        Intent intent = new Intent(this, GroupMemberFragment.GroupMemberActivity.class);
        intent.putExtra("extra_group_id", item.getId());
        intent.putExtra("extra_group_name", item.getName());
        startActivity(intent);
    }

    void showRenameDialog(String oldGroupName, long groupId) {
        // A plain EditText built in code fills the dialog, with the left and right margins taken
        // from dialog_margin.
        EditText editText = new EditText(this);
        editText.setSingleLine();
        editText.setBackgroundResource(R.drawable.global_edittext_bg);
        editText.setHint(R.string.group_name_hint);
        editText.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        // With an empty old name there is no prefilled text and no rename title. Otherwise the
        // cursor is placed at the end of the old name.
        if (!TextUtils.isEmpty(oldGroupName)) {
            editText.setText(oldGroupName);
            editText.setSelection(oldGroupName.length());
            dialogBuilder.setTitle(R.string.cc_base_10_group_rename);
        }

        dialogBuilder.setView(editText,
                getResources().getDimensionPixelOffset(R.dimen.dialog_margin), 0,
                getResources().getDimensionPixelOffset(R.dimen.dialog_margin), 0);
        // The OK listener gets the EditText and groupId so it can read the new name when the
        // button is pressed; cancel has no listener.
        AppUtils.showDialogTwoButtons(
                dialogBuilder, R.string.button_ok, new SearchGroupRenameDialogListener(
                        this, editText, groupId), R.string.button_cancel, null);
        CommonUtils.showSoftKeyboardDelayed(this, editText);
    }

    /**
     * Handles three states: no groups loaded, empty search text, and a real search. forceSet
     * re-runs the match even when the text equals the last keyword, for example after the groups
     * were reloaded.
     */
    synchronized void filterGroups(String text, boolean forceSet) {
        if (allGroups.size() > 0) {
            if (TextUtils.isEmpty(text)) {
                // Empty text hides both the list and the empty hint and resets keyword to an empty
                // string. matchedGroups is kept as it is but is not shown.
                resultList.setVisibility(View.GONE);
                emptyResultContainer.setVisibility(View.GONE);
                cleanButton.setVisibility(View.GONE);
                keyword = "";
                groupAdapter.setSearchText("");
            } else {
                // input is not empty
                cleanButton.setVisibility(View.VISIBLE);
                // Unchanged text without forceSet leaves the current results as they are.
                if (!TextUtils.equals(text, keyword) || forceSet) {
                    keyword = text;
                    groupAdapter.setSearchText(keyword);
                    matchedGroups.clear();
                    for (GroupItem item : allGroups) {
                        // A case-sensitive substring match: with groups Sales and Presales, the
                        // text sales matches only Presales. Groups with an empty name never match.
                        if (!TextUtils.isEmpty(item.getName()) && (item.getName().contains(text))) {
                            matchedGroups.add(item);
                        }
                    }
                    if (matchedGroups.size() > 0) {
                        if (groupAdapter != null) {
                            groupAdapter.notifyDataSetChanged();
                        }
                        resultList.setVisibility(View.VISIBLE);
                        emptyResultContainer.setVisibility(View.GONE);
                    } else {
                        // With no match the list stays hidden and the empty container shows the
                        // hint that links to the contact search.
                        resultList.setVisibility(View.GONE);
                        emptyResultContainer.setVisibility(View.VISIBLE);
                    }
                }
            }
        } else {
            // show no group hint
            matchedGroups.clear();
            resultList.setVisibility(View.GONE);
            emptyResultContainer.setVisibility(View.VISIBLE);
        }
    }
}
