/*
 * Shows one chat group's members from the members table, filtered by a search text, with an
 * exchange action or a selection check box on each row. A load restarts loader 0, and the
 * resulting cursor is swapped into the adapter. refreshViews then switches between the empty view
 * and the list and asks for the exchange states of the shown uids. Those states live in the static
 * exchangeStatuses list, which bindView reads through statusOf. Action taps reach performAction by
 * row position, either directly or through the hosting Activity's onBundle. The add menu opens the
 * member picker with request 1001, and the result is invited on a background task that syncs the
 * table and posts message 101 to the handler.
 */
package com.pelrofen.camcard.chat.group;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.cursoradapter.widget.CursorAdapter;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.pelrofen.BCRLite.R;
import com.pelrofen.actionbar.ActionBarActivity;
import com.pelrofen.camcard.ImIntents;
import com.pelrofen.camcard.chat.Const;
import com.pelrofen.camcard.chat.ExchangeRequestDialog;
import com.pelrofen.camcard.chat.data.ChatCallbackHolder;
import com.pelrofen.camcard.chat.image.AvatarLoader;
import com.pelrofen.camcard.chat.image.CardExchangeTask;
import com.pelrofen.camcard.chat.image.ChatHelper;
import com.pelrofen.camcard.chat.service.CCIMPolicy;
import com.pelrofen.camcard.provider.CardContract;
import com.pelrofen.tianshu.imhttp.ExchangeStatus;
import com.pelrofen.tianshu.imhttp.group.GMember;
import com.pelrofen.tianshu.imhttp.group.Gid;
import com.pelrofen.tianshu.imhttp.group.SyncedGMember;
import com.pelrofen.tianshu.infoflow.ContactInfo;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.callback.BundleListener;

/**
 * The members of one chat group, opened from the group's info screens. Each member shows the card
 * exchange state with the current user: exchange (ask), requested, accept (the member asked) or
 * exchanged. A search filters the list by name, company and position. In select mode the rows carry
 * a check box, preselected for the uids and vcf ids the caller passes. With the add menu, people
 * picked in the member picker are invited to the group and the list loads them.
 */
public class GroupMemberListFragment extends Fragment {

    /** Last exchange states asked for this list, shared with the callbacks. */
    static List<ExchangeStatus> exchangeStatuses;

    /**
     * The gid that the member queries and the invites are limited to; it stays null when the
     * fragment got no arguments.
     */
    String groupId;
    /**
     * The own uid: its row gets the "me" marker and no action, and it is left out of the exchange
     * state query.
     */
    String currentUserId;
    /**
     * Hides every row's action button.
     */
    boolean viewMode;
    /**
     * Sends action taps to GroupMemberActionClickListener instead of performAction.
     */
    boolean isTourist;
    /**
     * Shows the check boxes and lets row taps toggle a selection.
     */
    boolean selectMode;
    boolean showAddMenu;
    /**
     * Null or empty means no filter; it is read when the loader builds its selection.
     */
    String filterText;
    /**
     * When present, the own row's avatar loads with MemberAvatarCallback instead of the per-member
     * callback.
     */
    ContactInfo myInfo;
    MemberListAdapter adapter;
    /**
     * Created with the fragment, so the invite task's background thread can post message 101 to
     * it.
     */
    final GroupMemberListHandler handler = new GroupMemberListHandler(this);
    /** vcf ids asked for an exchange in this session, shown as requested. */
    final Set<String> requestedVcfIds = new HashSet<>();
    /**
     * A row counts as selected when its non-empty uid is in this set or its vcf id is in the next
     * one; both sets go to the picker as the preselection.
     */
    final Set<String> selectedUids = new HashSet<>();
    final Set<String> selectedVcfIds = new HashSet<>();
    private ListView listView;
    private TextView emptyView;
    private SearchView searchView;

    /**
     * Puts the fragment into R.id.content with the intent's extras as its arguments, and passes
     * the results of onBundle on to it.
     */
    public static class Activity extends ActionBarActivity implements BundleListener {
        GroupMemberListFragment fragment;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.empty_content);
            fragment = new GroupMemberListFragment();
            // The EXTRA_ keys that onCreate reads therefore come straight from the launching
            // intent.
            fragment.setArguments(getIntent().getExtras());
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.content, fragment, null);
            transaction.commit();
        }

        /** The prepare dialog reports back here with the row it was opened for. */
        @Override
        public void onBundle(int completed, Bundle bundle) {
            // The completed value is taken as the adapter position of the row to act on.
            fragment.performAction(completed);
        }

        @Override
        public void onTimeout(int connId) {
        }
    }

    /** One member row, read from the group members table. */
    static class GroupMemberInfo extends SyncedGMember {
        /**
         * The cursor must hold all nine columns read here; loadMembers queries with a null
         * projection, and the rows it returns satisfy that.
         */
        GroupMemberInfo(Cursor c) {
            super(c.getInt(c.getColumnIndex("type")), c.getString(c.getColumnIndex("uid")),
                    c.getString(c.getColumnIndex("email")), c.getString(c.getColumnIndex("mobile")),
                    c.getString(c.getColumnIndex("vcf_id")), c.getString(c.getColumnIndex("name")),
                    c.getString(c.getColumnIndex("company")), c.getString(c.getColumnIndex("position")),
                    c.getInt(c.getColumnIndex("status")));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            groupId = args.getString("EXTRA_GROUP_ID");
            viewMode = args.getBoolean("EXTEA_VIEW_MODE", false);
            isTourist = args.getBoolean("EXTRA_IS_TOURISTS", false);
            selectMode = args.getBoolean("EXTRA_SELECT_MEMBER", false);
            showAddMenu = args.getBoolean("EXTRA_SHOW_ADDMEMBER_MENU", false);
            ArrayList<String> uids = args.getStringArrayList("EXTRA_SELECT_UID");
            ArrayList<String> vcfIds = args.getStringArrayList("EXTRA_SELECT_VCFID");
            if (uids != null) {
                // Preselected members count as selected in isSelected before any tap.
                selectedUids.addAll(uids);
            }
            if (vcfIds != null) {
                selectedVcfIds.addAll(vcfIds);
            }
        }
        // Needed before any row binds, because bindView and queryExchangeStatus compare against
        // it.
        currentUserId = ChatCallbackHolder.getInstance().getCallbacks().getCurrentUserId();
        myInfo = ChatHelper.getMyContactInfo();
        // Without this, onCreateOptionsMenu and the search view would never be set up.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fg_group_member_list, container, false);
        listView = (ListView) root.findViewById(R.id.lv_groupmember);
        emptyView = (TextView) root.findViewById(R.id.tv_group_member_empty);
        // A tap on the empty view hands the fragment to GroupMemberRefreshListener.
        emptyView.setOnClickListener(new GroupMemberRefreshListener(this));
        adapter = new MemberListAdapter(getActivity());
        listView.setAdapter(adapter);
        // Every row tap reaches toggleSelect, which returns without change outside select mode.
        listView.setOnItemClickListener((parent, view, position, id) -> toggleSelect(position));
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Starts loader 0; refreshMembers restarts the same id with fresh callbacks, so both feed
        // the same adapter.
        getLoaderManager().initLoader(0, null, new GroupMemberLoaderCallbacks(this));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_atmember_search, menu);
        MenuItem item = menu.findItem(R.id.menu_item_search_member);
        // The SearchView is built in code and becomes the search item's action view, which
        // collapses when the search closes.
        searchView = new SearchView(getActivity());
        item.setActionView(searchView);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        searchView.setQueryHint(getString(R.string.search_contacts));
        searchView.setOnCloseListener(new SearchCloseListener(this));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting changes nothing, because each keystroke already filters in
                // onQueryTextChange.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Each change restarts the loader, which reads filterText for its selection and
                // arguments.
                filterText = newText;
                refreshMembers();
                return true;
            }
        });
        if (showAddMenu) {
            inflater.inflate(R.menu.menu_add_group_member, menu);
        }
    }

    /** Add members: the member picker opens with the ticked members chosen and locked. */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_item_add_member) {
            // Copies of both sets are passed, and request code 1001 must match the check in
            // onActivityResult.
            ImIntents.openSelectMembers(this, new ArrayList<>(selectedVcfIds), new ArrayList<>(selectedUids), 1001);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** The people picked (the picker's cards as a JSON array) are invited to the group. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or any other request code is ignored.
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            try {
                // If the array cannot be parsed, the catch below runs and nobody is invited.
                JSONArray picked = new JSONArray(data.getStringExtra("EXTRA_SELECTED_CARDS"));
                ArrayList<GMember> members = new ArrayList<>();
                for (int i = 0; i < picked.length(); i++) {
                    members.add(new GMember(picked.getJSONObject(i)));
                }
                inviteMembers(members);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends the people to the group (InviteMembersTask, which skips the members it already has); once
     * the server took them, the group's members are synced into the members table and the handler
     * (101) reloads the list with the number of members it gained.
     */
    void inviteMembers(ArrayList<GMember> people) {
        // The snapshot taken before the task starts is the baseline for counting how many members
        // were gained.
        final ContentResolver resolver = getActivity().getContentResolver();
        final ArrayList<SyncedGMember> members = loadMembers(resolver);
        new InviteMembersTask(getActivity(), currentUserId, groupId, members) {
            @Override
            protected Gid doInBackground(ArrayList<GMember>... lists) {
                // The superclass sends the invite, and ret 0 is taken as success; on any other
                // result nothing is synced or posted.
                Gid gid = super.doInBackground(lists);
                if (gid != null && gid.ret == 0) {
                    CCIMPolicy.syncGroup(resolver, groupId);
                    // The arg1 value is the growth after the sync: 12 members before and 15 after
                    // give 3, and a sync that still leaves 12 gives 0.
                    handler.obtainMessage(101, loadMembers(resolver).size() - members.size(), 0, null).sendToTarget();
                }
                return gid;
            }
        }.execute(people);
    }

    /** Every member of the group as the members table holds it, unfiltered. */
    ArrayList<SyncedGMember> loadMembers(ContentResolver resolver) {
        ArrayList<SyncedGMember> members = new ArrayList<>();
        // Reads whole rows, so GroupMemberInfo finds every column; filterText plays no part here.
        Cursor c = resolver.query(CardContract.GroupMembers.CONTENT_URI, null, "gid=?", new String[] { groupId }, null);
        if (c != null) {
            while (c.moveToNext()) {
                members.add(new GroupMemberInfo(c));
            }
            c.close();
        }
        return members;
    }

    /** Rows whose name, company or position hold the filter text; empty for no filter. */
    String buildFilterSelection(String filter) {
        // The three placeholders take values 2 to 4 of buildSelectionArgs. That method tests
        // filterText, so passing anything else here can leave the counts mismatched.
        return TextUtils.isEmpty(filter) ? null : "(name LIKE ? OR company LIKE ? OR position LIKE ?)";
    }

    /** The group id, then the filter's three LIKE values when there is a filter. */
    String[] buildSelectionArgs() {
        if (TextUtils.isEmpty(filterText)) {
            return new String[] { groupId };
        }
        // For example, the filter "ba" becomes "%ba%" for each of name, company and position,
        // matching any row with "ba" anywhere in one of them.
        String like = "%" + filterText + "%";
        return new String[] { groupId, like, like, like };
    }

    void closeSearch() {
        // With a null filter the selection is null and the only argument is the gid.
        filterText = null;
        refreshMembers();
    }

    void refreshMembers() {
        // After the fragment is detached, a late keystroke or handler message reloads nothing.
        if (getActivity() != null) {
            getLoaderManager().restartLoader(0, null, new GroupMemberLoaderCallbacks(this));
        }
    }

    /** A failed accept: the states are asked again. */
    void refreshList() {
        queryExchangeStatus();
    }

    void setCursor(Cursor cursor) {
        // Swapping the cursor rebinds every visible row against the new data.
        adapter.swapCursor(cursor);
    }

    void refreshViews() {
        // The adapter's count after the swap decides which of the empty view and the list is
        // shown.
        boolean empty = adapter.getCount() == 0;
        emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        listView.setVisibility(empty ? View.GONE : View.VISIBLE);
        queryExchangeStatus();
    }

    /** Message from the handler: shown, and the list loaded again when members were added. */
    void showAddResult(String message, int added) {
        if (!TextUtils.isEmpty(message) && getActivity() != null) {
            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
        }
        if (added > 0) {
            refreshMembers();
        }
    }

    private void queryExchangeStatus() {
        List<String> uids = new ArrayList<>();
        Cursor c = adapter.getCursor();
        // Walks the whole cursor, skipping rows with an empty uid (vcf-only members have no state)
        // and the own row.
        if (c != null && c.moveToFirst()) {
            do {
                String uid = c.getString(c.getColumnIndex("uid"));
                if (!TextUtils.isEmpty(uid) && !TextUtils.equals(uid, currentUserId)) {
                    uids.add(uid);
                }
            } while (c.moveToNext());
        }
        // No query is made when no other member has a uid, for example in a group holding only the
        // user.
        if (!uids.isEmpty()) {
            ChatHelper.queryExchangeStatus(getActivity(), uids, new GroupMemberListCallback(this));
        }
    }

    /** Sets the state of this uid in the list, adding it when it is not there yet. */
    static void updateStatus(List<ExchangeStatus> list, String uid, int status) {
        // A null list is replaced by a new one, which is also stored in exchangeStatuses so
        // statusOf sees it.
        if (list == null) {
            exchangeStatuses = list = new ArrayList<>();
        }
        // The first entry with the uid is updated. For example, [(a,1)] updated with (a,2) becomes
        // [(a,2)], and then (b,1) is appended as [(a,2),(b,1)].
        for (ExchangeStatus s : list) {
            if (TextUtils.equals(s.uid, uid)) {
                s.status = status;
                return;
            }
        }
        list.add(new ExchangeStatus(uid, status));
    }

    static int statusOf(String uid) {
        // Gives 0 for an empty uid, an unknown uid, or before any state has arrived, and 0 shows
        // the exchange button.
        if (exchangeStatuses != null && !TextUtils.isEmpty(uid)) {
            for (ExchangeStatus s : exchangeStatuses) {
                if (TextUtils.equals(s.uid, uid)) {
                    return s.status;
                }
            }
        }
        return 0;
    }

    private GroupMemberInfo memberAt(int position) {
        // Returns null when the adapter has no cursor; GroupMemberInfo copies the row's values
        // right away.
        Cursor c = (Cursor) adapter.getItem(position);
        return c == null ? null : new GroupMemberInfo(c);
    }

    private void toggleSelect(int position) {
        GroupMemberInfo info = memberAt(position);
        if (!selectMode || info == null) {
            return;
        }
        // Deselecting removes the member from both sets, since either one may have marked it.
        if (isSelected(info)) {
            selectedUids.remove(info.uid);
            selectedVcfIds.remove(info.vcf_id);
        } else if (!TextUtils.isEmpty(info.uid)) {
            selectedUids.add(info.uid);
        } else {
            selectedVcfIds.add(info.vcf_id);
        }
        // Rebinds the rows so the check boxes follow the sets.
        adapter.notifyDataSetChanged();
    }

    private boolean isSelected(GroupMemberInfo info) {
        // An empty uid is never looked up in selectedUids, so such rows match only by vcf id.
        return (!TextUtils.isEmpty(info.uid) && selectedUids.contains(info.uid))
                || selectedVcfIds.contains(info.vcf_id);
    }

    /** Runs the exchange action of the row: ask for an exchange, or accept the member's request. */
    void performAction(int position) {
        GroupMemberInfo info = memberAt(position);
        if (info == null) {
            return;
        }
        // State 2 means the member asked, so the request is accepted with CardExchangeTask. Every
        // other state opens the request dialog.
        if (statusOf(info.uid) == 2) {
            new CardExchangeTask(getActivity(), info.uid, new GroupMemberRemoveCallback(this, info.uid))
                    .execute();
        } else {
            ExchangeRequestDialog dialog = ExchangeRequestDialog.newInstance(info.uid, info.mobile,
                    info.email, info.uid, null, info.name, null, -1, 0);
            dialog.setCallback(new GroupMemberInviteCallback(this, info));
            dialog.show(getFragmentManager(), "GroupMemberListFragment_exchange");
        }
    }

    class MemberListAdapter extends CursorAdapter {
        final GroupMemberListFragment fragment = GroupMemberListFragment.this;
        /**
         * One loader per adapter, built with a Handler on the thread that creates the adapter.
         */
        private final AvatarLoader avatarLoader = AvatarLoader.getInstance(new Handler());

        MemberListAdapter(Context context) {
            super(context, null, 0);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            return LayoutInflater.from(context).inflate(R.layout.item_group_member_list, parent, false);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            GroupMemberInfo info = new GroupMemberInfo(cursor);
            boolean isMe = !TextUtils.isEmpty(info.uid) && TextUtils.equals(info.uid, currentUserId);
            ((TextView) view.findViewById(R.id.tv_member_name)).setText(info.name);
            TextView title = (TextView) view.findViewById(R.id.tv_member_title);
            // Position and company are joined with a space when both are set, for example "CTO
            // Acme". If only one is set, that one is shown; if both are empty, the company value
            // is shown.
            title.setText(TextUtils.isEmpty(info.position) ? info.company
                    : TextUtils.isEmpty(info.company) ? info.position : info.position + " " + info.company);
            view.findViewById(R.id.tv_member_is_me).setVisibility(isMe ? View.VISIBLE : View.GONE);
            View icon = view.findViewById(R.id.img_member_icon);
            // The thumbnail path is the IM thumbnail directory followed by the uid.
            String path = Const.imThumbDir + info.uid;
            if (isMe && myInfo != null) {
                avatarLoader.loadAvatar(path, icon, groupId, "uid", info.uid, new MemberAvatarCallback(this));
            } else {
                avatarLoader.loadAvatar(path, icon, groupId, "uid", info.uid,
                        new GroupMemberInfoAvatarCallback(this, info));
            }
            CheckBox check = (CheckBox) view.findViewById(R.id.cb_member_select);
            check.setVisibility(selectMode ? View.VISIBLE : View.GONE);
            // The box is unchecked outside select mode even when the sets hold the member.
            check.setChecked(selectMode && isSelected(info));

            TextView action = (TextView) view.findViewById(R.id.tv_member_action);
            int status = statusOf(info.uid);
            // A row counts as requested if the server state is 1 or its vcf id was asked for in
            // this session.
            boolean requested = status == 1 || requestedVcfIds.contains(info.vcf_id);
            // No button is shown for the own row, in view or select mode, for rows without a uid,
            // or for state 3.
            if (isMe || viewMode || selectMode || TextUtils.isEmpty(info.uid) || status == 3) {
                action.setVisibility(View.GONE);
                return;
            }
            action.setVisibility(View.VISIBLE);
            // State 2 takes precedence: an enabled accept button is shown even when the vcf id is
            // in requestedVcfIds. A requested row shows a disabled label.
            action.setText(status == 2 ? R.string.c_btn_accept
                    : requested ? R.string.c_im_chat_msg_exchange_requesed : R.string.c_im_chat_btn_exchange_card);
            action.setEnabled(!requested || status == 2);
            // The position is captured at each bind, so a recycled view always carries the
            // position of the row it currently shows, both in its tag and in the lambda.
            int position = cursor.getPosition();
            action.setTag(position);
            if (isTourist) {
                action.setOnClickListener(new GroupMemberActionClickListener(fragment));
            } else {
                action.setOnClickListener(v -> performAction(position));
            }
        }
    }
}
