/*
 * Group management screen that lists card groups with their card counts and lets the user add,
 * rename and delete groups, and open a separate sort screen. A CursorLoader started in onStart
 * feeds refreshGroupList, which puts pseudo-groups for unconfirmed, latest-added and ungrouped
 * cards ahead of the stored groups; onStop destroys that loader, so the next onStart restarts it.
 * Add, rename and delete go through dialogs into GroupActionTask, whose background step calls
 * insertGroup, updateGroup or deleteGroup, each returning a message to toast or null. Groups keep
 * a 1-based group_index order that insertGroup and updateGroupIndex shift as groups come and go. A
 * deleted group is only marked with sync state 2, and the list queries filter that state out.
 */
package com.pelrofen.camcard.main.activitys;

import android.app.Dialog;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.pelrofen.BCRLite.R;
import com.pelrofen.actionbar.ActionBarActivity;
import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.cardholder.GroupSortManagerActivity;
import com.pelrofen.camcard.channel.CardServiceApi;
import com.pelrofen.camcard.main.fragments.GroupMemberFragment;
import com.pelrofen.camcard.provider.ContactsDatabaseHelper;
import com.pelrofen.camcard.provider.ProviderSyncHelper;
import com.pelrofen.log.LogAgent2;
import com.pelrofen.util.PermissionRequester;

import app.util.AppUtils;
import log.Log2;
import log.Logger;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

public class ContactsGroupActivity extends ActionBarActivity implements View.OnClickListener {
    private static final String TAG = "ContactsGroupActivity";
    /**
     * View id given to the add-group header row so onClick can tell it apart from other clicked
     * views.
     */
    private static final int ID_GROUP_ADD = 4095;
    private Logger logger = Log2.getLogger(TAG);

    
    /**
     * Column order matters: index 0 (_id) and index 3 (group_index) are read by position in
     * deleteGroup and updateGroupIndex.
     */
    public static final String[] GROUP_COLUMNS = new String[] {"_id", "group_name", "group_desc", "group_index", "sync_gid" };
 
    /**
     * Selects the branch GroupActionTask runs and whether showGroupNameDialog opens in add or
     * rename mode.
     */
    enum OperationType{
        ADD,
        EDIT,
        DELETE
    }

    private ListView groupListView;
    private RelativeLayout searchContainer;
    private View footerView;
    private TextView searchKeyView;
    /**
     * Backing list of groupListView's adapter; refreshGroupList clears and refills it in place, so
     * the adapter keeps the same list object.
     */
    private ArrayList<GroupItem> groupItems = new ArrayList<GroupItem>();
    /**
     * Kept so GroupActionTask.onPostExecute can dismiss the option dialog once the action
     * finishes.
     */
    private GroupOptionDialog optionDialog;
    private GroupListAdapter groupAdapter;
    private GroupLoaderCallbacks loaderCallbacks;

    /**
     * Opened once in onCreate only to check that the groups table can be queried; the list
     * contents come from the loader instead.
     */
    private Cursor groupCursor;

    public ContactsGroupActivity() {
        new CopyOnWriteArrayList<>();
    }
    
    /**
     * Builds a selection that leaves out the current account's own card; for account id 7 it
     * yields (_id NOT IN (select def_mycard from accounts where _id=7)). Only the unconfirmed and
     * latest-added counts use it.
     */
    private String buildExcludeMyCardSelection() {
        StringBuilder sb = AppUtils.newBuilderOf("(_id NOT IN ")
                .append("(select def_mycard from accounts where _id=" + ((BcrApplication)getApplicationContext()).getCurrentAccountId() + ")")
                .append(")");
        return sb.toString();
    }
    
    /**
     * A new option dialog is built for each long-pressed group, with a listener bound to this
     * activity, and the stored reference replaces any earlier one.
     */
    void showOptionDialog(GroupItem groupItem){
        optionDialog = GroupOptionDialog.newInstance(groupItem, new ContactsGroupActionListener(this));
        optionDialog.show(getSupportFragmentManager(), "ContactsGroupActivity_ChooseOptionDialog");
    }

    @Override
    public void onClick(View v) {
        // Only the header row carries this id; passing no title opens the name dialog in add mode.
        if(v.getId() == ID_GROUP_ADD) {
            showGroupNameDialog(null, -1);
            LogAgent2.logEvent(101035);
       } 
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_contact_group);
        searchContainer = (RelativeLayout) findViewById(R.id.search_group_container);
        searchKeyView = (TextView) findViewById(R.id.search_group_key);
        searchKeyView.setOnClickListener(new ContactsGroupSearchClickListener(this));
        groupListView = (ListView) findViewById(R.id.lv_group);
        groupListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        
        groupAdapter = new GroupListAdapter(this, groupItems);
        
        // The header and footer are added before setAdapter, and the header shifts every adapter
        // row down by one list position.
        View addlineView = LayoutInflater.from(this).inflate(R.layout.item_group_manager_add, null);
        addlineView.setId(ID_GROUP_ADD);
        addlineView.setOnClickListener(this);
        groupListView.addHeaderView(addlineView);
        
        // footerView holds only the hint text view inside the inflated footer; refreshGroupList
        // toggles that view's visibility, not the whole footer.
        View v = LayoutInflater.from(this).inflate(R.layout.item_group_manager_hint_footer, null);
        footerView = v.findViewById(R.id.tv_group_footer);
        groupListView.addFooterView(v);
        groupListView.setAdapter(groupAdapter);
        
        groupListView.setOnItemClickListener(new ContactsGroupItemClickListener(this));
        
        groupListView.setOnItemLongClickListener(new ContactsGroupItemLongClickListener(this));

        // Closed in onStop; index shifting queries its own cursor. Without it the
        // screen cannot work, so it finishes.
        groupCursor = getContentResolver().query(ProviderSyncHelper.GroupsColumns.CONTENT_URI, GROUP_COLUMNS, null, null, "group_index ASC");
        if (groupCursor == null) {
            logger.debug("readCardCateTable", "readCardCateTable failed", null);
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_group_sort_manage, menu);
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Opens the separate sort screen; every item, including this one, still falls through to
        // super.
        if(R.id.menu_group_sort_manage == item.getItemId()) {
            LogAgent2.logEvent(101040);
            LogAgent2.logEvent(1070);
            LogAgent2.logEvent(100671);
            Intent intent = new Intent(this, GroupSortManagerActivity.class);
            startActivity(intent);
        }
        
        return super.onOptionsItemSelected(item);
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        LoaderManager lm = getSupportLoaderManager();
        // The loader is created on the first start; later starts restart it because onStop
        // destroyed it.
        if(loaderCallbacks == null) {
            loaderCallbacks = new GroupLoaderCallbacks();
            lm.initLoader(0x01, null, loaderCallbacks);
        } else {
            lm.restartLoader(0x01, null, loaderCallbacks);
        }
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        // deleteGroup and updateGroupIndex query their own cursor and do not read this one.
        if (groupCursor != null && !groupCursor.isClosed()) {
            groupCursor.close();
        }
        LoaderManager lm = getSupportLoaderManager();
        lm.destroyLoader(0x01);
        
    }
    
    /**
     * Deletes a group in steps: it resets the saved group selection if that selection points here,
     * marks each member card with sync state 3, removes the membership rows, closes the gap in
     * group_index, then marks the group itself with sync state 2 instead of deleting its row.
     * Returns the failure or success message to toast.
     */
    private String deleteGroup(long cateId){
        // Read only for its row count, which gives the end position passed to updateGroupIndex.
        Cursor groupCursor = getContentResolver().query(ProviderSyncHelper.GroupsColumns.CONTENT_URI, GROUP_COLUMNS, null, null, "group_index ASC");
        if (groupCursor == null) {
            logger.debug(TAG, "onDelete Failed", null);
            return getString(R.string.cc_base_10_group_delete_failed);
        }
        
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        
        long cateIdSaved = sp.getLong("setting_select_group_id", -1);
        // A saved selection would otherwise point at a group that no longer shows, so it is reset
        // to -1.
        if (cateId == cateIdSaved) {
            sp.edit().putLong("setting_select_group_id", -1).commit();
        }
        ContentResolver resolver = getContentResolver();
        
        //mark the cards of the group as modified
        final Cursor cardCursor = resolver.query(ContentUris.withAppendedId(ProviderSyncHelper.CardsColumns.GROUP_URI, cateId)
                , new String[]{"_id"}, null, null, null);
        if (cardCursor != null) {
            long cid;
            while (cardCursor.moveToNext()) {
                cid = cardCursor.getLong(0);
                ProviderSyncHelper.updateSyncState(getApplicationContext(), cid, 3, true);
            }
            cardCursor.close();
        }
        
        //delete relation
        resolver.delete(ProviderSyncHelper.RelationshipColumns.CONTENT_URI,
                AppUtils.concatStringLong("group_id=", cateId), null);
        
        Cursor cateCursor;
        
		int pos = -1;
        //get curr position
        Uri cateUri = ContentUris.withAppendedId(ProviderSyncHelper.GroupsColumns.CONTENT_URI, cateId);
        cateCursor = getContentResolver().query(cateUri, GROUP_COLUMNS, null, null, null);
        if (cateCursor != null) {
            if (cateCursor.moveToNext()) {
                // group_index is 1-based while cursor positions start at 0, so a group with index
                // 3 gives pos 2. pos stays -1 if the row is missing, and the shift is then
                // skipped.
                pos = cateCursor.getInt(3) - 1;
            }
            cateCursor.close();
        }
        
        
        AppUtils.logStringInt("onDelete() pos = ", pos, TAG);
        // The count still includes this group, whose row exists, so count - 1 is the last
        // position.
        int count = groupCursor.getCount();
        groupCursor.close();
		if (pos >= 0) {
			updateGroupIndex(pos, count - 1, true);
		}
		
		// State 2 is the state the list and order queries exclude, so the group drops out of view
		// without a row delete.
		ProviderSyncHelper.updateGroupSyncState(getApplicationContext(), cateId, 2, true);

        return getString(R.string.cc_base_10_group_delete_success);
    }

    /**
     * Rewrites group_index for the groups between positions pos and newPos in one batch. In a
     * move, the group at pos shifts by newPos - pos and each group it passes shifts one step the
     * other way: moving pos 1 to newPos 3 adds 2 to the first group and subtracts 1 from the
     * groups at positions 2 and 3. With isDel the group at pos is skipped and each later group
     * drops by one, so deleting index 2 of 5 turns indexes 3, 4 and 5 into 2, 3 and 4.
     */
    void updateGroupIndex(final int pos, final int newPos, final boolean isDel) {
        // direction is the step applied to the passed groups: -1 when the moved group goes down
        // the list, +1 when it goes up.
        int direction;
        if(pos < newPos){
            direction = -1;
        }else{
            direction = 1;
        }
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        Cursor groupCursor = getContentResolver().query(ProviderSyncHelper.GroupsColumns.CONTENT_URI, GROUP_COLUMNS, null, null, "group_index ASC");
        if (groupCursor == null) {
            return;
        }

        int count = groupCursor.getCount();
        Util.d(TAG, "updateGroupIndex() tag count = " + count);

        // Number of rows to visit: with isDel, every row from pos to the end; otherwise both end
        // points and every row between them.
        int roun = isDel ? (count - pos) : (Math.abs(pos - newPos) + 1);
        int i0 = pos;
        // shift the stored index of each group in the affected range
        for (int i = 0; i < roun; i++) {
            // Stops early if the walk leaves the cursor, for example when there are fewer rows
            // than expected.
            if (!groupCursor.moveToPosition(i0)) {
                break;
            }

            // 分组Uri
            long groupId = groupCursor.getLong(0);
            Uri groupUri = ContentUris.withAppendedId(ProviderSyncHelper.GroupsColumns.CONTENT_URI, groupId);

            int syncIndex = groupCursor.getInt(3);
            int newIndex;
            // The first row is the group being moved or deleted; a deleted group gets no update
            // and the walk steps past it.
            if (i == 0) {
                if (isDel) {
                    // For a delete, pos is below newPos unless the group is the last row, so this
                    // moves forward; for the last row, roun is 1 and the loop ends here.
                    i0 += -direction;
                    continue;
                }
                // Moves the group by the full distance; a group with index 2 at pos 1, moved to
                // newPos 3, gets index 4.
                newIndex = newPos - pos + syncIndex;
            } else {
                newIndex = syncIndex + direction;
            }
            ContentProviderOperation.Builder cpob = ContentProviderOperation.newUpdate(groupUri);
            cpob.withValue("group_index", newIndex);
            operations.add(cpob.build());
            // Deletes always walk forward, while moves walk from pos toward newPos.
            if (isDel) {
                i0++;
                continue;
            }
            i0 += -direction;
        }
        groupCursor.close();
        // All updates go in one applyBatch call; an exception is only printed and is not passed
        // back to the caller.
        try {
            getContentResolver().applyBatch(ProviderSyncHelper.authority, operations);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Renames group cateId and returns a message for an empty, too long or duplicate name, or null
     * after the update. The name is checked in trimmed form but stored as given.
     */
    private String updateGroup(String cateName, String cateDes, long cateId){
        
        if(cateName == null || cateName.trim().length() <= 0) {
            return getString(R.string.category_is_null);
        }
        
        if(cateName.trim().length() > 80) {
            return getString(R.string.c_msg_group_name_too_long);
        }
        ContentResolver resolver = getContentResolver();
        
        String safeCateName = Util.escapeSql(cateName);
        // The duplicate check leaves out the group itself, so keeping the same name passes. The
        // name goes through Util.escapeSql before it is placed in the quoted literal.
        StringBuilder selectionBuilder = AppUtils.newBuilderFour("group_name ='", safeCateName, "'", " and ", "_id")
                                                 .append(" <> ")
                                                 .append(cateId);
        Cursor c = resolver.query(ProviderSyncHelper.GroupsColumns.CONTENT_URI, new String[] { "_id",
                "group_icon" }, selectionBuilder.toString(), null, null);
        if (c != null) {
            if (c.getCount() > 0) {
                c.close();
                return getString(R.string.card_category_exist);
            }
            
            LogAgent2.logEvent(5003);

            ContentValues values = new ContentValues();
            values.put("group_name", cateName);
            values.put("group_desc", cateDes);
            resolver.update(ProviderSyncHelper.GroupsColumns.CONTENT_URI, values, AppUtils.concatStringLong("_id =", cateId), null);

            logger.debug("updateCardCateTable", AppUtils.concatFourStrings("name =", cateName, " description =", cateDes), null);
            // State 3 marks the group as changed for sync, the same state deleteGroup gives to its
            // cards.
            ProviderSyncHelper.updateGroupSyncState(getApplicationContext(), cateId, 3, true);

            c.close();
        } else {
            logger.debug("cursor is null");
        }
        // Null also comes back when the duplicate query returns no cursor, and in that case
        // nothing is updated.
        return null;
    }


    /**
     * Opens the member list for a group and passes its id and name as extras.
     */
    protected void openGroupMembers(GroupItem groupItem) {
        Intent groupIntent = new Intent(this, GroupMemberFragment.GroupMemberActivity.class);
        Util.d(TAG, AppUtils.newBuilderOf("go to GroupMemberActivity : gid = ").append(groupItem.getId()).append(", groupName = ").append(groupItem.getName()).toString());
        groupIntent.putExtra("extra_group_id", groupItem.getId());
        groupIntent.putExtra("extra_group_name", groupItem.getName());
        startActivity(groupIntent);
    }
    
    /**
     * Adds a group at the top of the order. Returns a message for an empty, over-80-character or
     * existing name, and null in every other case.
     */
    private String insertGroup(String cateName, String cateDes){

        if(cateName == null || cateName.trim().length() <= 0) {
            return getString(R.string.category_is_null);
        }
        
        if(cateName.trim().length() > 80) {
            return getString(R.string.c_msg_group_name_too_long);
        }
        ContentResolver resolver = getContentResolver();
        String safeCateName = Util.escapeSql(cateName);
        String selection = AppUtils.concatThreeStrings("group_name ='", safeCateName, "'");
        Cursor c = resolver.query(ProviderSyncHelper.GroupsColumns.CONTENT_URI, new String[] { "_id" }, 
                selection, null, null);
        String result = null;
        if (c != null) {
            if (c.getCount() == 0) {
                ContactsDatabaseHelper dbHelper = ContactsDatabaseHelper.getInstance(this);
                final SQLiteDatabase db = dbHelper.getWritableDatabase();
                // Every existing group moves down one place before the new row takes index 1; this
                // update runs directly on the database, not through the resolver.
                db.execSQL("update groups set group_index=group_index+1");

                ContentValues values = new ContentValues();
                values.put("group_name", cateName);
                values.put("group_desc", cateDes);
                values.put("group_index", 1);

                Uri uri = resolver.insert(ProviderSyncHelper.GroupsColumns.CONTENT_URI, values);
                // Sync is requested whether or not the insert returned a uri.
                ProviderSyncHelper.requestAutoSync(getApplicationContext());
                if (uri == null) {
                    logger.debug("writeCardCateTable", "writeCardCateTable failed", null);
                } else {
                    LogAgent2.logEvent(5002);
                    logger.debug("writeCardCateTable", AppUtils.concatFourStrings("name =", cateName," description =", cateDes), null);
                }
            } else {
                result = getString(R.string.card_category_exist);
            }
            c.close();
        } else {
            logger.debug("cursor is null");
        }
        return result;
    }

    /**
     * A non-empty title opens rename mode with that text filled in and the cursor at its end;
     * otherwise the dialog opens in add mode. pos is passed to the confirm listener unchanged.
     */
    void showGroupNameDialog(String title, final long pos) {
        final EditText et = new EditText(this);
        final OperationType ot;
        et.setSingleLine();
        et.setBackgroundResource(R.drawable.global_edittext_bg);
        et.setHint(R.string.group_name_hint);
        et.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if (!TextUtils.isEmpty(title)) {
            et.setText(title);
            et.setSelection(title.length());
            ot = OperationType.EDIT;
            builder.setTitle(R.string.cc_base_10_group_rename);
        } else {
            ot = OperationType.ADD;
            builder.setTitle(R.string.new_cate_title);
        }
        int m = getResources().getDimensionPixelOffset(R.dimen.dialog_margin);
        builder.setView(et, m, 0, m, 0);
        AppUtils.showDialogTwoButtons(builder, R.string.button_ok,
                new ContactsGroupEditConfirmListener(this, et, ot, pos), R.string.button_cancel, null);
        
        PermissionRequester.focusInput(this, et);
    }
    
    /**
     * Runs the chosen group change in the background. data holds the name for ADD, the name and
     * then a Long id for EDIT, and a Long id for DELETE.
     */
    class GroupActionTask extends AsyncTask<Object, Void, Object> {
        
        OperationType operation;
        GroupActionTask(OperationType operation){
            this.operation = operation;
        }
        
        @Override
        protected Object doInBackground(Object... data) {
            ContentResolver resolver = getContentResolver();
            String result = null;
            boolean isNeedUpdateSequence = false;
            if (operation == OperationType.ADD) {
                result = insertGroup((String) data[0], null);
                isNeedUpdateSequence = true;
            } else if (operation == OperationType.EDIT) {
                long cateId = ((Long) data[1]).longValue();
                // A negative id means there is no group to rename, so nothing changes and no
                // message is shown.
                if (cateId < 0) {
                    return null;
                }
                result = updateGroup((String) data[0], null, cateId);
            } else if (operation == OperationType.DELETE) {
                long cateId = ((Long) data[0]).longValue();
                result = deleteGroup(cateId);
                isNeedUpdateSequence = true;
            }
            // After any add or delete attempt, the sync ids of the visible groups are sent in
            // display order, each as sync_group_id followed by .group; renames leave the order
            // alone.
            if (isNeedUpdateSequence) {
                String[] projection = {"_id", "group_name", "COUNT", "sync_group_id"};
                Cursor cursor = resolver.query(ProviderSyncHelper.GroupsCountColumns.CONTENT_URI, projection,
                        "_id IN( SELECT _id FROM groups WHERE sync_state!=2)", null, "group_view_index ASC");
                if (cursor != null) {
                    ArrayList<String> orders = new ArrayList<>();
                    while (cursor.moveToNext()) {
                        String groupSyncId = cursor.getString(3);
                        orders.add(groupSyncId + ".group");
                    }
                    CardServiceApi.submitGroupOrderFiles(orders, 0);
                    cursor.close();
                }
            }
            return result;
        }
        
        @Override
        protected void onPostExecute(Object result) {
            // The validators and deleteGroup return their message as the result; a null or empty
            // result means there is nothing to toast.
            String text = (String) result;
            if (!TextUtils.isEmpty(text)) {
                Toast.makeText(ContactsGroupActivity.this, text, Toast.LENGTH_SHORT).show();
            }
            if (operation == OperationType.DELETE) {
                LogAgent2.logEvent(5001);
            }
            // isAdded keeps this from dismissing a dialog that was never shown or is already gone.
            if (optionDialog != null && optionDialog.isAdded()){
                optionDialog.dismiss();                
            }
        }
    }
    
    /**
     * Rebuilds the item list: pseudo-groups come first, in the order unconfirmed, latest added,
     * ungrouped, followed by one item for each loaded group.
     */
    private void refreshGroupList(Cursor cursor) {
        
        groupItems.clear();
        queryGroupCount(2,
                ProviderSyncHelper.CardDataAllColumns.UNCONFIRM_URI, new String[] { "count(_id)" },
                buildExcludeMyCardSelection());
        queryGroupCount(3,
                ProviderSyncHelper.CardDataAllColumns.LATEST_ADDED_URI, new String[] { "count(_id)" },
                buildExcludeMyCardSelection());
        queryGroupCount(1,
                ProviderSyncHelper.CardDataAllColumns.OUT_GROUP_URI, new String[] { "count(_id)" }, null);
        // Number of pseudo-groups; the footer hint is shown only when at least one real group
        // follows them.
        int size = groupItems.size();
        
        while (cursor != null && cursor.moveToNext()) {
            // Column 3 here is sync_group_id from the loader projection; the group whose sync id
            // is MyCards gets a localized label instead of its stored name.
            if ("MyCards".equals(cursor.getString(3).trim())) {
                GroupItem item = new GroupItem(getString(R.string.label_mycard), cursor.getInt(2), cursor.getLong(0));
                groupItems.add(item);
            } else {
                GroupItem item = new GroupItem(cursor.getString(1), cursor.getInt(2), cursor.getLong(0));
                groupItems.add(item);
            }
        }
        if(groupItems.size() > size) {
            footerView.setVisibility(View.VISIBLE);
        } else {
            footerView.setVisibility(View.GONE);
        }

        if (groupAdapter != null) {
            groupAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Reads one count row and adds a pseudo-group for it. Type 2 (unconfirmed, id -4) and type 3
     * (latest added, id -5) are added only when the count is above zero; type 1 (ungrouped, id -2)
     * is added even at zero. Nothing is added when the query returns no row.
     */
    private void queryGroupCount(int type, Uri countUri, String[] projection, String selection) {

        Cursor c = getContentResolver().query(countUri, projection, selection, null, null);
        if (c != null && c.getCount() > 0 && c.moveToNext()) {
            int count = c.getInt(0);
            if(2 == type) {
                Util.info(TAG, "count_unconfirm=" + count);
                if (count > 0) {
                    groupItems.add(new GroupItem(getString(R.string.unconfirm_label), count, -4L));
                }
            } else if(3 == type) {
                Util.info(TAG, "count_lastest=" + count);
                if (count > 0) {
                    groupItems.add(new GroupItem(getString(R.string.lastest_added_label), count, -5L));
                }
            } else if(1 == type) {
                Util.info(TAG, "count_no_group=" + count);
                groupItems.add(new GroupItem(getString(R.string.ungrouped_label), count, -2L));
            }
        }
        
        Util.closeCursor(c);
    }
    
    /**
     * Loads the visible groups with their counts in group_view_index order, and each result
     * replaces the list through refreshGroupList.
     */
    class GroupLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor>{

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor c) {
            refreshGroupList(c);
        }

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // refreshGroupList reads these columns by position, 0 to 3.
            String[] projection = {"_id", "group_name", "COUNT", "sync_group_id"};
            return new CursorLoader(ContactsGroupActivity.this,
                    ProviderSyncHelper.GroupsCountColumns.CONTENT_URI, projection,
                    "_id IN( SELECT _id FROM groups WHERE sync_state!=2)", null,
                    "group_view_index ASC");
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            Util.d(TAG, "onLoaderReset");
        }
        
    }

    /**
     * Callback from the option dialog for its rename and delete choices.
     */
    interface GroupOptionListener{
        void onGroupRename(String groupName, long groupId);
        void onGroupDelete(long groupId);
    }

    /**
     * Long-press menu for one group. The name and id travel in the arguments bundle, while
     * listener is set only by newInstance.
     */
    public static class GroupOptionDialog extends DialogFragment {
        GroupOptionListener listener;
        
        public GroupOptionDialog() {
            
        }
        
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            String groupName = getArguments().getString("ARGS_GROUP_ITEM_NAME");
            long groupId = getArguments().getLong("ARGS_GROUP_ITEM");
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            // A group with an empty name gets a menu with no title.
            if(!TextUtils.isEmpty(groupName)){
                builder.setTitle(groupName);
            }
            
            builder.setItems(getResources().getStringArray(R.array.contacts_group_manager_long_click),
                    new ContactsGroupMenuClickListener(this, groupName, groupId));
            return builder.create();
        }
        
        public static GroupOptionDialog newInstance(GroupItem groupItem, GroupOptionListener listener){
            GroupOptionDialog optionDialog = new GroupOptionDialog();
            optionDialog.listener = listener;
            Bundle data = new Bundle();
            data.putString("ARGS_GROUP_ITEM_NAME", groupItem.getName());
            data.putLong("ARGS_GROUP_ITEM", groupItem.getId());
            optionDialog.setArguments(data);
            return optionDialog;
        }
    }
}
