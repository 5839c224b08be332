/*
 * Shows the members of one group as a searchable list and returns the tapped member to the caller
 * as an activity result. A loader with id 110 is started on the first resume and restarted on each
 * later one. loadMembers takes a cursor of member rows, rebuilds the shared members list in place,
 * sorts it by sortName and tells the adapter to redraw. MemberAdapter draws each row through a
 * view holder, hiding empty text fields and requesting the avatar for the member's uid. Typing in
 * the action-bar SearchView filters the adapter by the trimmed query.
 */
package com.pelrofen.camcard.chat.group;


import com.pelrofen.util.PermissionRequester;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Filter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.loader.app.LoaderManager;

import com.pelrofen.BCRLite.R;
import com.pelrofen.actionbar.ActionBarActivity;
import com.pelrofen.camcard.chat.Const;
import com.pelrofen.camcard.chat.data.ChatCallbackHolder;
import com.pelrofen.camcard.chat.data.ChatCallbackHolder.ChatCallbacks;
import com.pelrofen.camcard.chat.image.AvatarLoader;
import com.pelrofen.camcard.chat.image.ChatHelper;
import com.pelrofen.view.RoundRectImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AtGroupMemberActivity extends ActionBarActivity implements
        AdapterView.OnItemClickListener, SearchView.OnQueryTextListener {
    /**
     * Read from EXTRA_GROUP_ID in onCreate, and also passed to the avatar loader for every row.
     */
    String groupId = null;
    private ListView listView = null;
    SearchView searchView = null;
    private MemberAdapter adapter = null;
    private LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = null;
    /**
     * This is the same list handed to MemberAdapter in onCreate, so loadMembers clears and refills
     * it in place instead of building a new adapter.
     */
    private ArrayList<GroupMemberItem> members = new ArrayList<GroupMemberItem>();
    String currentUserId = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_atgroupmember);
        currentUserId = ChatCallbackHolder.getInstance().getCallbacks().getAppKey();
        Intent intent = getIntent();
        groupId = intent.getStringExtra("EXTRA_GROUP_ID");
        // Without a group id there is nothing to list, so the activity is finished.
        if (TextUtils.isEmpty(groupId)) {
            finish();
        }
        listView = (ListView) findViewById(R.id.lv_groupmember);
        listView.setOnItemClickListener(this);
        adapter = new MemberAdapter(this, R.layout.item_atgroupmember, members);
        adapter.setNotifyOnChange(true);
        listView.setAdapter(adapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_atmember_search, menu);
        MenuItem searchItem = menu.findItem(R.id.menu_item_search_member);
        searchView = (SearchView) searchItem.getActionView();
        // The menu resource may not supply an action view, so a SearchView is built in code and
        // attached to the item before it is configured below.
        if (searchView == null) {
            searchView = new SearchView(this,
                null, R.attr.searchViewStyle);
            searchItem.setActionView(searchView);
        }
        if (searchView != null) {
            searchView.setOnQueryTextListener(this);
            searchView.setQueryHint(getString(R.string.search_contacts));
            searchView.setIconified(true);
            // Setting the maximum width to the display width lets the expanded search field span
            // the whole action bar.
            searchView.setMaxWidth(getWindowManager().getDefaultDisplay().getWidth());
            searchView.setOnSearchClickListener(new AtGroupMemberClickListener(this));
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases loader 110, the same id that onResume starts or restarts.
        getSupportLoaderManager().destroyLoader(110);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // The getItem override returns null for a position outside the list, and that case ends
        // the screen with RESULT_CANCELED.
        GroupMemberItem item = adapter.getItem(position);
        if (null != item) {
            Intent retIntent = new Intent();
            retIntent.putExtra("EXTRA_AT_MEMBER_NAME", item.name);
            retIntent.putExtra("EXTRA_AT_MEMBER_UID", item.uid);
            // Returns the caller's EXTRA_AT_MEMBER_START unchanged, or -1 if the launching intent
            // had none.
            retIntent.putExtra("EXTRA_AT_MEMBER_START",
                            getIntent().getIntExtra("EXTRA_AT_MEMBER_START", -1));
            setResult(RESULT_OK, retIntent);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // When the query is cleared, a search field that is already expanded is kept expanded.
        if (TextUtils.isEmpty(newText)) {
            if (!searchView.isIconified()) {
                searchView.setIconified(false);
            }
        }
        Filter filter = adapter.getFilter();
        // Trimming the query means leading and trailing spaces do not change which members match.
        filter.filter(newText.trim());
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        PermissionRequester.hideSoftInput(this, searchView);
        // Returning false leaves the default submit handling to SearchView once the soft keyboard
        // is hidden.
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first resume creates the callbacks and calls initLoader. Every later resume calls
        // restartLoader with the same id, so the member list is queried again each time the screen
        // returns.
        if (null == loaderCallbacks) {
            loaderCallbacks = new AtGroupMemberLoaderCallbacks(this);
            getSupportLoaderManager().initLoader(
                    110, null, loaderCallbacks);
        } else {
            getSupportLoaderManager().restartLoader(
                    110, null, loaderCallbacks);
        }
    }

    /**
     * One list row. sortName, pinyinPosition and pinyinCompany are the results of the chat
     * callbacks' resolveUrl on name, position and company. The vcfId argument is not stored.
     */
    public static class GroupMemberItem {
        String name;
        String uid;
        String position;
        String company;

        String sortName;
        String pinyinPosition;
        String pinyinCompany;

        public GroupMemberItem(String uid, String vcfId, String name,
                String position, String company) {
            this.uid = uid;
            this.name = name;
            this.position = position;
            this.company = company;
            ChatCallbacks cb = ChatCallbackHolder.getInstance().getCallbacks();
            this.sortName = cb.resolveUrl(name);
            this.pinyinPosition = cb.resolveUrl(position);
            this.pinyinCompany = cb.resolveUrl(company);
        }

        @Override
        public String toString() {
            // Joins all six fields with single spaces. For example, name Ann, position CEO and
            // company Acme give "Ann CEO Acme " followed by the three resolved values.
            StringBuilder builder = new StringBuilder().append(name).append(" ");
            builder.append(position).append(" ");
            builder.append(company).append(" ");
            builder.append(sortName).append(" ");
            builder.append(pinyinPosition).append(" ");
            builder.append(pinyinCompany);
            return builder.toString();
        }
    }

    /**
     * Synchronized so that two refills cannot interleave on the shared list. A null cursor still
     * clears the list and notifies the adapter, which leaves the screen empty.
     */
    synchronized void loadMembers(Cursor cursor) {
        members.clear();
        if (cursor != null) {
            // Columns are found by name, and getColumnIndex gives -1 for a column that is absent.
            int nameIndex = cursor.getColumnIndex("name");
            int cidIndex = cursor.getColumnIndex("vcf_id");
            int companyIndex = cursor.getColumnIndex("company");
            int positionIndex = cursor.getColumnIndex("position");
            int uidIndex = cursor.getColumnIndex("uid");
            String cid = null;
            String position = null;
            String company = null;
            String name = null;
            String uid = null;
            GroupMemberItem groupMember = null;
            // moveToNext walks from before the first row to the last one, and each row becomes one
            // GroupMemberItem.
            while (cursor.moveToNext()) {
                uid = cursor.getString(uidIndex);
                cid = cursor.getString(cidIndex);
                name = cursor.getString(nameIndex);
                position = cursor.getString(positionIndex);
                company = cursor.getString(companyIndex);
                groupMember = new GroupMemberItem(uid, cid, name, position, company);
                members.add(groupMember);
            }
        }
        if (members != null) {
            // Orders members case-insensitively by sortName, using CheckUIDSortMember, before the
            // adapter is notified.
            Collections.sort(members, new CheckUIDSortMember());
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Row adapter over the members list. It reuses recycled rows through MemberViewHolder and
     * starts one avatar load per bound row.
     */
    class MemberAdapter extends FilterableArrayAdapter<GroupMemberItem> {
        private AvatarLoader imageLoader = null;
        private Context context = null;

        public MemberAdapter(Context context, int layoutResource,
                List<GroupMemberItem> data) {
            super(context, layoutResource, data);
            imageLoader = AvatarLoader.getInstance(new Handler());
            this.context = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MemberViewHolder holder = null;
            View ret = convertView;
            // A newly inflated row looks up its four views once and stores them as the tag. A
            // recycled row reads them back from the tag.
            if (null == convertView) {
                holder = new MemberViewHolder();
                LayoutInflater layoutInflater = LayoutInflater.from(context);
                // The row is inflated against the parent for layout params but not attached to it,
                // because ListView adds the row itself.
                ret = layoutInflater.inflate(R.layout.item_atgroupmember,
                                parent, false);
                holder.icon = (RoundRectImageView) ret
                                .findViewById(R.id.img_member_icon);
                holder.nameView = (TextView) ret
                                .findViewById(R.id.tv_at_group_name);
                holder.titleView = (TextView) ret
                                .findViewById(R.id.tv_at_group_title);
                holder.companyView = (TextView) ret
                                .findViewById(R.id.tv_at_group_company);
                ret.setTag(holder);
            } else {
                holder = (MemberViewHolder) convertView.getTag();
            }

            GroupMemberItem member = getItem(position);
            if (null != member) {
                // The thumbnail path is the chat thumbnail directory followed by the member's uid.
                final String imagePath = Const.imThumbDir + member.uid;

                setTextOrHide(holder.nameView, member.name);
                setTextOrHide(holder.titleView, member.position);
                setTextOrHide(holder.companyView, member.company);

                // MemberAvatarCallback2 receives this adapter and the member being bound.
                imageLoader.loadAvatar(imagePath, holder.icon, groupId,
                        "uid", member.uid, new MemberAvatarCallback2(this, member));
            }
            return ret;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public GroupMemberItem getItem(int position) {
            // Positions outside 0..getCount()-1 yield null instead of an exception. onItemClick
            // relies on this.
            if (position >= 0 && position < getCount()) {
                return super.getItem(position);
            }
            return null;
        }
    }

    static class MemberViewHolder {
        RoundRectImageView icon = null;
        TextView nameView = null;
        TextView titleView = null;
        TextView companyView = null;
    }

    /**
     * compare casts raw Objects, so it works only on lists of GroupMemberItem. Because the
     * comparison ignores case, sortName "bob" against "Alice" gives a positive result and Alice is
     * placed first.
     */
    public static class CheckUIDSortMember implements Comparator {
        @Override
        public int compare(Object object1, Object object2) {
            GroupMemberItem item1 = (GroupMemberItem) object1;
            GroupMemberItem item2  = (GroupMemberItem) object2;
            return item1.sortName.compareToIgnoreCase(item2.sortName);
        }
    }

    /**
     * A null or empty value sets the view to GONE, so the row collapses instead of leaving a gap.
     * Setting VISIBLE again restores recycled rows that an earlier member had hidden.
     */
    private void setTextOrHide(TextView text, String value) {
        if (TextUtils.isEmpty(value)) {
            text.setVisibility(View.GONE);
        } else {
            text.setVisibility(View.VISIBLE);
            text.setText(value);
        }
    }
}
