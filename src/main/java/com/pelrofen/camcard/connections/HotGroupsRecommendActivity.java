/*
 * Shows a paged list of recommended groups, optionally filtered by industry, and marks the groups
 * the user has already joined. Tapping a row opens the chat for a member or the group info page
 * for anyone else, and the menu starts group creation. LoadGroupsTask fetches one page in the
 * background, and its onPostExecute appends rows to the shared groups list behind the adapter and
 * advances pageIndex. An industry change in onReply or onError bumps loadGeneration, resets paging
 * and clears the list, so results from an older task are dropped. The industry choice is saved per
 * account uid in onDestroy and restored in onCreate before the first load.
 */
package com.pelrofen.camcard.connections;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrofen.BCRLite.R;
import com.pelrofen.actionbar.ActionBarActivity;
import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.capture.PreOperationDialogFragment;
import com.pelrofen.camcard.chat.ChatMediaUtils;
import com.pelrofen.camcard.chat.group.ServerGroupInfoFragment;
import com.pelrofen.camcard.chat.image.ChatHelper;
import com.pelrofen.camcard.chat.image.GroupAvatarLoader;
import com.pelrofen.camcard.chat.service.BlockedIMApi;
import com.pelrofen.camcard.discoverymodule.fragments.ChooseDoubleItemDialogFragment;
import com.pelrofen.camcard.infoflow.view.LoadMoreLayout;
import com.pelrofen.camcard.provider.CardContract;
import com.pelrofen.log.LogAgent2;
import com.pelrofen.tianshu.base.BaseException;
import com.pelrofen.tianshu.connection.HierarchyItem;
import com.pelrofen.tianshu.connection.IndustryList;
import com.pelrofen.tianshu.imhttp.group.RecommendedGroup;
import com.pelrofen.view.RoundRectImageView;
import app.callback.ConnectionListener;

import java.util.ArrayList;
import java.util.List;

public class HotGroupsRecommendActivity extends ActionBarActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, LoadMoreLayout.OnLoadMoreListener, ConnectionListener {
    
    
    private TextView industryTextView;
    private View headerView;

    /**
     * One list row: joined is 1 when the group's gid is among the locally stored joined-group ids
     * and 0 otherwise, and a viewType of 2 suppresses avatar image loading in getView.
     */
    static class GroupItem {
        public int viewType;
        public RecommendedGroup group;
        public int joined = 0;
    }

    LoadMoreLayout loadMoreLayout = null;
    private ListView listView = null;
    /**
     * Backing list shared with the adapter; LoadGroupsTask appends to it and an industry change
     * clears it, each time followed by notifyDataSetChanged.
     */
    private List<GroupItem> groups = new ArrayList<GroupItem>();
    /**
     * Page number for the next request; it advances only when a task returns a non-null list.
     */
    private int pageIndex = 0;
    /**
     * Each LoadGroupsTask copies this value when it is created; bumping it makes onPostExecute of
     * any older task return without touching the list.
     */
    private int loadGeneration = 0;
    /**
     * Written on the background thread when a page comes back short, the API fails or the device
     * is offline; while true, load-more stays disabled.
     */
    boolean noMoreData = false;
    private String industryCode = null;
    private String industryName = null;
    private String keyword = null;
    private boolean showIndustry = false;
    /**
     * Null until the first LoadGroupsTask reads the gids of locally stored groups; later tasks
     * reuse that list.
     */
    private List<String> joinedGroupIds = null;

    void showNetworkProblem(boolean isShow) {
        // Hides the header panel by setting its height to 0 and shows it with wrap_content, so the
        // header view stays in the list; it needs headerView to be inflated first.
        View panel = headerView.findViewById(R.id.panel_no_more_connection);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) panel.getLayoutParams();
        if (isShow) {
            TextView problemTextView = (TextView) headerView.findViewById(R.id.panel_no_more_connection);
            problemTextView.setText(R.string.cc_615_network_problem);
            layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        } else {
            layoutParams.height = 0;
        }
        panel.setLayoutParams(layoutParams);
    }

    void showEmptyPanel(boolean isShow) {
        // Uses the same panel as showNetworkProblem with a different message, so whichever of the
        // two runs last decides the text.
        View panel = headerView.findViewById(R.id.panel_no_more_connection);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) panel.getLayoutParams();
        if (isShow) {
            TextView problemTextView = (TextView) headerView.findViewById(R.id.panel_no_more_connection);
            problemTextView.setText(R.string.cc_630_join_all);
            layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        } else {
            layoutParams.height = 0;
        }
        panel.setLayoutParams(layoutParams);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_choose_industry:
                LogAgent2.logEvent(100505);
                // Opens the industry picker seeded with the current code, which may be null when
                // no industry is chosen.
                ChooseDoubleItemDialogFragment.newInstance(industryCode, industryCode,
                        1, 1).show(
                        getSupportFragmentManager(), "HotGroupsRecommendActivity_choose_industry");
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hot_group_layout);
        loadMoreLayout = (LoadMoreLayout) findViewById(R.id.swipe_refresh);
        loadMoreLayout.setOnLoadMoreListener(this);
        listView = (ListView) findViewById(R.id.lv_hotgroups_list);
        industryTextView = (TextView) findViewById(R.id.tv_choose_industry);
        // Kept so onError can restore the "all industries" label.
        defaultIndustryText = getString(R.string.cc_630_group_choose_industry)+":"+getString(R.string.cc_630_group_all);
        industryTextView.setText(defaultIndustryText);

        showIndustry = getIntent().getBooleanExtra("HotGroupsRecommendActivity.INTENT_SHOW_INDUSTRY", false);

        findViewById(R.id.ll_choose_industry).setOnClickListener(this);
        if(showIndustry)
        findViewById(R.id.ll_choose_industry).setVisibility(View.VISIBLE);
        // The adapter wraps the groups list itself, so adding to groups and calling
        // notifyDataSetChanged is enough to show new rows.
        adapter = new GroupListAdapter(this, groups);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // Clears any leftover spinner before the first load starts.
        if (loadMoreLayout.isLoading()) {
            loadMoreLayout.setLoading(false);
        }
        loadMoreLayout.setEnabled(true);
        // The header must exist before showEmptyPanel and any task result, because both look up
        // the panel inside headerView.
        headerView = View.inflate(this, R.layout.hotgroup_list_header, null);
        listView.addHeaderView(headerView);
        showEmptyPanel(false);
        // Must run before the first LoadGroupsTask so that page 0 is filtered by the saved
        // industryCode; it also needs industryTextView, which is assigned above.
        loadIndustryChoice();
        new LoadGroupsTask().execute(pageIndex);
    }

    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {
        getMenuInflater().inflate(R.menu.create_group, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        saveIndustryChoice();
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The header is added with null data, so its position returns null here and a tap on it is
        // ignored.
        Object item = parent.getItemAtPosition(position);
        if (item == null)
            return;
        GroupItem groupItem = (GroupItem) item;
        Intent ints = null;
        LogAgent2.logEvent(100681);
        // Members go straight to the group chat; non-members get the group info page with its
        // apply button and from-type 4.
        if (ChatHelper.isGroupMember(this, groupItem.group.gid)) {
            ChatHelper.openChatPageWithFlags(this, groupItem.group.gid, 4, true, true);
        } else {
            ints = new Intent(this, ServerGroupInfoFragment.Activity.class);
            ints.putExtra("EXTRA_FROM_TYPE", 4);
            ints.putExtra("EXTRA_GROUP_ID", groupItem.group.gid);
            ints.putExtra("EXTRA_SHOW_APPLY_BTN", true);
            startActivity(ints);
        }


    }

    GroupListAdapter adapter;

    static class ViewHolder {
        View itemLayout;
        TextView nameView;
        TextView sizeView;
        TextView descView;
        RoundRectImageView avatarView;
        Button joinButton;
    }

    class GroupListAdapter extends ArrayAdapter<GroupItem> {
        final HotGroupsRecommendActivity activity = HotGroupsRecommendActivity.this;
        LayoutInflater inflater;
        Context context;
        GroupAvatarLoader avatarLoader = null;

        public GroupListAdapter(Context context, List<GroupItem> groups) {
            super(context, R.layout.item_recommendgroup_list, groups);

            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            avatarLoader = GroupAvatarLoader.getInstance(new Handler());
            this.context = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View itemView = null;
            ViewHolder holder = null;
            // Standard view-holder reuse: views are looked up only when a row is first inflated,
            // and recycled rows read them back from the tag.
            if (convertView == null) {
                itemView = inflater.inflate(R.layout.item_recommendgroup_list, null);
                holder = new ViewHolder();
                holder.itemLayout = itemView.findViewById(R.id.item_click_layout);
                holder.nameView = (TextView) itemView.findViewById(R.id.tv_name);
                holder.sizeView = (TextView) itemView.findViewById(R.id.tv_size);
                holder.descView = (TextView) itemView.findViewById(R.id.tv_description);
                holder.avatarView = (RoundRectImageView) itemView.findViewById(R.id.iv_avatar);
                holder.joinButton = (Button) itemView.findViewById(R.id.btn_join);
                itemView.setTag(holder);
            } else {
                itemView = convertView;
                holder = (ViewHolder) itemView.getTag();
            }
            // Positions are adapter positions, without the header. With 3 rows, row 0 is drawn as
            // the top, row 2 as the bottom and row 1 as the center; a single row uses the plain
            // selector.
            if (getCount() > 1)
            {
                if (position == 0)
                    holder.itemLayout
                            .setBackgroundResource(R.drawable.list_selector_white_top);
                else if (position == getCount() - 1)
                    holder.itemLayout
                            .setBackgroundResource(R.drawable.list_selector_white_bottom);
                else
                    holder.itemLayout
                            .setBackgroundResource(R.drawable.list_selector_white_center);
            } else
                holder.itemLayout.setBackgroundResource(R.drawable.list_selector_white);

            GroupItem groupItem = getItem(position);
            RecommendedGroup group = groupItem.group;
            // A joined group's button shows the send-message label instead of join.
            if (groupItem.joined == 1) {
                holder.joinButton.setText(R.string.c_im_chat_btn_send);
            } else {
                holder.joinButton.setText(R.string.cc_630_group_list_join_btn);
            }
            holder.nameView.setText(group.gname);
            holder.sizeView.setText(group.size + "/" + group.capacity);
            holder.descView.setText(group.introduce);
            // Recycled views are rebound on every call, so the tag always holds the GroupItem of
            // the row currently shown.
            holder.joinButton.setTag(groupItem);
            // A text avatar built from the group name is always set; an image load is requested
            // only when both gid and the picture tag are non-empty and viewType is not 2.
            holder.avatarView.setTextAvatar(ChatMediaUtils.getNameIndexKey(group.gname), group.gname);
            if (!TextUtils.isEmpty(group.gid) && !TextUtils.isEmpty(group.group_pic_tag) && groupItem.viewType != 2){
                avatarLoader.load(group.gid, group.group_pic_tag, holder.avatarView, new AvatarLoadCallback(this, groupItem));
            }
            holder.joinButton.setOnClickListener(new HotGroupClickListener(this));
            return itemView;
        }

    }

    /**
     * Keys are a fixed prefix followed by the current account uid, so each account keeps its own
     * choice; commit writes synchronously, and putString with null removes the key.
     */
    void saveIndustryChoice() {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(
                this).edit();
        BcrApplication.AccountState accountState = ((BcrApplication) getApplication()).getCurrentAccount();
        String CHOOSE_INDUSTRY = "KEY_GROUP_CHOOSE_INDUSTRY";
        String CHOOSE_INDUSTRY_NAME = "KEY_GROUP_CHOOSE_INDUSTRY_NAME";
        String key1 = new StringBuilder(CHOOSE_INDUSTRY).append(accountState.getUid()).toString();
        String key2 = new StringBuilder(CHOOSE_INDUSTRY_NAME).append(accountState.getUid()).toString();
        editor.putString(key1, this.industryCode)
                .putString(key2, this.industryName)
                .commit();
    }

    /**
     * Both fields end up null when nothing was saved, and the label changes only when a non-empty
     * name was saved; otherwise the default text set in onCreate stays.
     */
    void loadIndustryChoice() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        BcrApplication.AccountState accountState = ((BcrApplication) getApplication()).getCurrentAccount();
        String CHOOSE_INDUSTRY = "KEY_GROUP_CHOOSE_INDUSTRY";
        String CHOOSE_INDUSTRY_NAME = "KEY_GROUP_CHOOSE_INDUSTRY_NAME";
        String key1 = new StringBuilder(CHOOSE_INDUSTRY).append(accountState.getUid()).toString();
        String key2 = new StringBuilder(CHOOSE_INDUSTRY_NAME).append(accountState.getUid()).toString();
        industryCode = preferences.getString(key1, null);
        industryName = preferences.getString(key2, null);
        if (!TextUtils.isEmpty(industryName)) {
            industryTextView.setText(industryName);
        }

    }

    @Override
    public void onError(int what) {
        // Resets to all industries and reloads from page 0, but only when an industry was set
        // before; if the code was already null, nothing is fetched again.
        if (what == 1) {
            String oldCode = industryCode;
            industryCode = null;
            industryTextView.setText(defaultIndustryText);
            industryName = null;
            if (!TextUtils.equals(oldCode, industryCode)) {
                loadGeneration++;
                pageIndex = 0;
                noMoreData = false;
                groups.clear();
                adapter.notifyDataSetChanged();
                new LoadGroupsTask().execute(pageIndex);
            }
        }
    }

    // Handles the join button of a recommended group.
    static void joinGroup(HotGroupsRecommendActivity activity, GroupItem groupItem) {
        new JoinGroupCallback(groupItem.group, activity.getSupportFragmentManager(), activity).onConfirm();
    }

    private String defaultIndustryText = null;

    @Override
    public void onLoadMore() {
        // When loading is blocked, the spinner is stopped and load-more is turned off; when
        // offline, message 5 goes to the handler; otherwise the next page is requested.
        if (Util.isLoadingBlocked(this)) {
            if (loadMoreLayout.isLoading()) {
                loadMoreLayout.setLoading(false);
            }
            loadMoreLayout.setEnabled(false);
        } else {
            if (!Util.isNetworkAvailable(getApplicationContext()))
                handler.sendEmptyMessage(5);
            else {
                new LoadGroupsTask().execute(pageIndex);
            }

        }
    }

    @Override
    public void onReply(int what, HierarchyItem oldItem, HierarchyItem newItem) {
        // The label keeps the old item's text when the code is unchanged or the new item is of the
        // "other" type, and otherwise takes the new text. The list reloads only when industryCode
        // actually changed, so picking the same industry again just relabels.
        if (what == 1) {
            IndustryList.IndustryInfo oldIndustry = (IndustryList.IndustryInfo) oldItem;
            IndustryList.IndustryInfo newIndustry = (IndustryList.IndustryInfo) newItem;
            String oldCode = industryCode;
            industryCode = newIndustry.getIndustryCode();
            industryName = oldIndustry.getCode().equals(newIndustry.getCode()) || newIndustry.isOtherType()
                    ? oldIndustry.getIndustryString() : newIndustry.getIndustryString();
            industryTextView.setText(industryName);
            if (!TextUtils.equals(oldCode, industryCode)) {
                loadGeneration++;
                pageIndex = 0;
                noMoreData = false;
                groups.clear();
                adapter.notifyDataSetChanged();
                new LoadGroupsTask().execute(pageIndex);
            }

        }

    }

    /**
     * onPostExecute posts retryRunnable after 500 ms when the device is offline, loading is not
     * blocked and more data is still expected.
     */
    Handler handler = new HotGroupsHandler(this);
    Runnable retryRunnable = new EnableButtonTask(this);

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();
        if (i == R.id.create_group) {
            PreOperationDialogFragment dialog = PreOperationDialogFragment
                    .newInstance(new CreateGroupCallback(this));
            dialog.setImActionId(3);
            dialog.setFromType(8);
            // Any exception from showing the dialog is printed and swallowed, and menu handling
            // goes on to the superclass.
            try {
                dialog.show(getSupportFragmentManager(), "HotGroupsRecommendActivity_preoperation2");
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    class LoadGroupsTask extends AsyncTask<Integer, Void, Integer> {
        ArrayList<RecommendedGroup> groups = null;
        /**
         * Captured on the UI thread when the task is constructed, and compared in onPostExecute to
         * detect an industry change made meanwhile.
         */
        final int generation = loadGeneration;

        @Override
        protected Integer doInBackground(Integer... params) {
            // The page number comes from the execute argument; the pageIndex field is not read
            // here.
            int pageIndex = params[0];
            int pageSize = 20;
            int blockcode = 0;
            if (Util.isNetworkAvailable(getApplicationContext())) {
                try {
                    groups = BlockedIMApi
                            .getImApi().getHotGroups(industryCode,
                                    keyword, pageIndex, pageSize);
                    // A short page marks the end: 20 results leave more to load, while 13 set
                    // noMoreData.
                    if (groups.size() < pageSize) {
                        noMoreData = true;
                    }
                } catch (BaseException e) {
                    noMoreData = true;
                    e.printStackTrace();
                    // Result codes: 0 for success, -1 for offline and -2 for an API error; only -1
                    // shows the network panel.
                    blockcode = -2;
                }

            } else {
                blockcode = -1;
                noMoreData = true;
            }
            // Collect the ids of the groups already joined
            if (HotGroupsRecommendActivity.this.joinedGroupIds == null) {
                ArrayList<String> ids = new ArrayList<String>();
                Cursor c = HotGroupsRecommendActivity.this.getApplicationContext().getContentResolver()
                        .query(CardContract.Groups.CONTENT_URI, new String[]{"gid"}, null,
                                null, null);
                // A null cursor leaves the id list empty, so every group is shown as not joined.
                if (c != null) {
                    while (c.moveToNext()) {
                        ids.add(c.getString(0));
                    }
                    c.close();
                }
                HotGroupsRecommendActivity.this.joinedGroupIds = ids;

            }

            return Integer.valueOf(blockcode);
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // The industry changed after this task started, so its page belongs to the old filter
            // and is discarded.
            if (generation != loadGeneration) {
                return;
            }
            if (loadMoreLayout.isLoading()) {
                loadMoreLayout.setLoading(false);
            }
            if (!Util.isNetworkAvailable(getApplicationContext())) {
                loadMoreLayout.setEnabled(false);
                if (!Util.isLoadingBlocked(getApplicationContext())) {
                    if (!noMoreData)
                        handler.postDelayed(retryRunnable, 500);
                }
            }
            switch (result.intValue()) {
            case -1:
                showNetworkProblem(true);
                break;
            default:
                // Both success and -2 reach this branch; a null or empty result shows the "join
                // all" message.
                showEmptyPanel(groups == null || groups.size() == 0);
                break;
            }
            loadMoreLayout.setEnabled(!noMoreData);

            // pageIndex does not advance on a null result, so the same page is requested on the
            // next load.
            if (groups != null) {
                pageIndex++;
                for (RecommendedGroup group : groups) {
                    GroupItem it = new GroupItem();
                    it.viewType = 0;
                    it.group = group;
                    it.joined = joinedGroupIds.contains(group.gid) ? 1 : 0;
                    HotGroupsRecommendActivity.this.groups.add(it);
                }
                adapter.notifyDataSetChanged();
            }
        }

    }
}
