/*
 * A search screen over a list of groups handed in by the caller. onCreate reads the full list from
 * "EXTRA_DATA_BEFORE_SEARCH", builds the views, binds GroupListAdapter to matchedGroups, and
 * registers separate listener classes for text changes, editor actions, clearing and item clicks,
 * each given this activity. Those listeners can call filterGroups. It rebuilds matchedGroups from
 * allGroups and switches between the result list and the empty view, using keyword to remember the
 * last applied query. Pressing back returns the full list under "EXTRA_DATA_AFTER_SEARCH" with
 * RESULT_OK.
 */
package com.pelrofen.camcard.main.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.util2.CommonUtils;

import com.pelrofen.BCRLite.R;
import com.pelrofen.actionbar.ActionBarActivity;
import com.pelrofen.camcard.entity.GroupData;
import com.pelrofen.camcard.main.GroupListAdapter;

import java.util.ArrayList;

public class ChooseSearchGroupActivity extends ActionBarActivity {

    EditText searchEditText;
    ImageView clearButton;
    private ListView resultList;
    GroupListAdapter groupAdapter;
    /**
     * Replaced in onCreate by the list from the launching intent.
     */
    ArrayList<GroupData> allGroups = new ArrayList<>();
    /**
     * The adapter's backing list, which filterGroups clears and refills in place so the adapter
     * sees the changes.
     */
    ArrayList<GroupData> matchedGroups = new ArrayList<>();
    private LinearLayout emptyContainer;
    private TextView noResultText;
    /**
     * The last query applied, which lets filterGroups skip a repeat of the same text.
     */
    private String keyword;

    @Override
    public void onBackPressed() {
        Intent backIntent = new Intent();
        // The full group list is returned, not the filtered matches.
        backIntent.putExtra("EXTRA_DATA_AFTER_SEARCH", allGroups);
        setResult(Activity.RESULT_OK, backIntent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before the content view is set.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_group);

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        //接收上个界面传来的数据
        Intent intent = getIntent();
        if (intent != null) {
            // The unchecked cast needs the caller to put an ArrayList of GroupData under this key.
            allGroups = (ArrayList<GroupData>) intent.getSerializableExtra("EXTRA_DATA_BEFORE_SEARCH");
        } else {
            // finish() only schedules closing, and the setup below still runs.
            finish();
        }

        Toolbar searchToolbar = (Toolbar) findViewById(R.id.search_group_toolbar);
        searchToolbar.setNavigationIcon(R.drawable.back);
        searchToolbar.setNavigationOnClickListener(new ChooseGroupBackListener(this));

        searchEditText = (EditText) findViewById(R.id.search_group_EditText);
        clearButton = (ImageView) findViewById(R.id.search_group_clean_ImageView);
        emptyContainer = (LinearLayout) findViewById(R.id.empty_group_result_container);
        noResultText = (TextView) findViewById(R.id.search_no_group_find_contacts);
        // append adds the message and a trailing space after any text the layout already set.
        noResultText.append(getResources().getString(R.string.cc_base_3_9_no_such_groups) + " ");
        resultList = (ListView) findViewById(R.id.search_group_list_view);
        //适配器
        groupAdapter = new GroupListAdapter(this, matchedGroups, true);

        CommonUtils.showSoftKeyboardDelayed(this, searchEditText);

        searchEditText.addTextChangedListener(new ChooseSearchGroupTextWatcher(this));
        searchEditText.setOnEditorActionListener(new ChooseSearchGroupEditorActionListener(this));
        clearButton.setOnClickListener(new ChooseSearchGroupClearClickListener(this));
        resultList.setAdapter(groupAdapter);
        resultList.setOnItemClickListener(new ChooseSearchGroupItemClickListener(this));
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }



    /**
     * Synchronized so that calls from different listeners cannot interleave while matchedGroups
     * and keyword are updated.
     */
    final synchronized void filterGroups(String query, boolean isSearch) {
        // With no groups at all, the empty view shows whatever the query is, and the clear button
        // is left as it was.
        if (allGroups.size() <= 0) {
            matchedGroups.clear();
            resultList.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);
            return ;
        }

        // An empty query hides both the list and the empty view and resets keyword, but leaves
        // matchedGroups as it was.
        if (TextUtils.isEmpty(query)) {
            resultList.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.GONE);
            clearButton.setVisibility(View.GONE);
            keyword = "";
            groupAdapter.setFilterText(keyword);
        } else {
            clearButton.setVisibility(View.VISIBLE);
            // For example, keyword "ab" with query "ab" returns here unless isSearch is true,
            // which forces a fresh filter.
            if (TextUtils.equals(query, keyword) && isSearch == false) {
                return;
            }
            keyword = query;
            groupAdapter.setFilterText(keyword);
            matchedGroups.clear();
            for (GroupData group : allGroups) {

                // A case-sensitive substring match, so "Team" matches "Te" but not "te", and
                // groups with empty names never match.
                if (!TextUtils.isEmpty(group.getName()) && group.getName().contains(query)) {
                    matchedGroups.add(group);
                }

            }

            if (matchedGroups.size() > 0) {
                if (groupAdapter != null) {
                    groupAdapter.notifyDataSetChanged();
                }
                resultList.setVisibility(View.VISIBLE);
                emptyContainer.setVisibility(View.GONE);
            } else {
                resultList.setVisibility(View.GONE);
                emptyContainer.setVisibility(View.VISIBLE);
            }
        }
    }

}
