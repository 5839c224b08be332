/*
 * Manages the user's card groups: it lists them in group_index order with a card count for each
 * group, adds and renames groups through one shared text dialog, deletes a group on a background
 * task, and rewrites group_index values when a row is moved or removed. onResume calls
 * loadCategories, which replaces the shared cursor and adapter. onPause and onStop close that
 * cursor again, so it is usable only between resume and pause. The groupId from the launching
 * intent is selected on the first load, and the position field keeps the selection across later
 * reloads. Group and card changes also update sync state through ProviderSyncHelper.
 */
package com.pelrofen.camcard.cardholder;

import android.app.Dialog;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.pelrofen.BCRLite.R;
import com.pelrofen.actionbar.ActionBarActivity;
import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.provider.ContactsDatabaseHelper;
import com.pelrofen.camcard.provider.ProviderSyncHelper;
import com.pelrofen.log.LogAgent2;
import com.pelrofen.view.TouchInterceptor;
import ui.progress.ProgressDialog2;
import log.Log2;
import log.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class CardCategoryManage extends ActionBarActivity {
    /**
     * Column order matters because code reads these columns by index: _id at 0, group_name at 1
     * and group_index at 3.
     */
    private static final String[] projection = new String[] {
            "_id", "group_name", "group_desc", "group_index", "sync_gid"
    };

    private Logger log = Log2.getLogger("CardCategoryManage");

    private ListView listView;
    ProgressDialog2 progressDialog;
    /**
     * Groups cursor shared by the adapter, confirmDelete and move-mode updateGroupIndex; each
     * loadCategories replaces it, and onPause and onStop close it.
     */
    Cursor cursor;
    /**
     * Group to select on the first load, read from the intent; a value of 0 or less selects
     * nothing in particular.
     */
    long groupId = 0;
    /**
     * Last list position, clamped into the row range when loadCategories restores the selection.
     */
    int position = 0;
    boolean dirty;
    /**
     * Set by onCreate and cleared by the first load that finds a positive groupId, so the intent's
     * group is selected once.
     */
    private boolean pendingSelect = false;
    /**
     * A non-null value makes dialog 3 open in edit mode, prefilled with this name; null means a
     * new group.
     */
    String editingName = null;
    /**
     * Created with dialog 3 and reused each time onPrepareDialog refills it.
     */
    EditText nameEdit = null;
    int restoredPosition;

    /**
     * 填写名片夹列表
     */
    final void loadCategories() {
        // Closes the previous cursor before replacing it, because the adapter built below takes
        // the new one.
        if (cursor != null) {
            cursor.close();
        }
        Uri uri = ProviderSyncHelper.GroupsColumns.CONTENT_URI;
        cursor = getContentResolver().query(uri, projection, null, null, "group_index ASC");
        // A failed query ends the activity instead of showing an empty list.
        if (cursor == null) {
            log.debug("readCardCateTable", "readCardCateTable failed", null);
            finish();
            return;
        }
        if (cursor.getCount() == 0){
            findViewById(R.id.empty_layout).setVisibility(View.VISIBLE);
        }else{
            findViewById(R.id.empty_layout).setVisibility(View.GONE);
        }
        CategoryAdapter adapter = new CategoryAdapter(this, R.layout.card_category_manage_list_row,
                cursor, new String[] {
                "group_name"
        }, new int[] {
                R.id.infoManageTextView
        });

        // Counts cards per group by walking every relationship row. Example: rows with group_id 4,
        // 4 and 7 give {4=2, 7=1}. A group with no rows is absent from the map, and bindView shows
        // 0 for it.
        Cursor cursor2 = getContentResolver().query(
                ProviderSyncHelper.RelationshipColumns.CONTENT_URI, new String[] {
                    "group_id"
                }, null, null, null);

        adapter.countByGroup.clear();
        int cardGroupId;
        while (cursor2.moveToNext()) {
            cardGroupId = cursor2.getInt(cursor2.getColumnIndex("group_id"));
            if (adapter.countByGroup.containsKey(cardGroupId)) {
                adapter.countByGroup.put(cardGroupId, adapter.countByGroup.get(cardGroupId) + 1);
            } else {
                adapter.countByGroup.put(cardGroupId, 1);
            }
        }
        cursor2.close();

        listView.setAdapter(adapter);
        // Scans for the row whose _id equals groupId and selects it. If no row matches, no
        // selection is set and position keeps its old value.
        if (pendingSelect && groupId > 0) {
            while (cursor.moveToNext()) {
                if (cursor.getLong(0) == groupId) {
                    position = cursor.getPosition();
                    listView.setSelection(position);
                    break;
                }
            }
            pendingSelect = false;
        } else if (position <= 0) {
            listView.setSelection(0);
        } else if (position >= adapter.getCount()) {
            listView.setSelection(position - 1);
        } else {
            listView.setSelection(position);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        log.debug("onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.card_category_manage);
        listView = (ListView) findViewById(R.id.manageListView);
        position = 0;
        Intent intent = getIntent();

        groupId = intent.getLongExtra("CardCategoryManage.groupId", 0);
        pendingSelect = true;

        // Taps go to CategoryItemClickListener. The next two casts require the layout's
        // manageListView to be a TouchInterceptor, and they enable dragging with
        // CategoryDropListener.
        listView.setOnItemClickListener(itemClickListener);
        ((TouchInterceptor) listView).setDropListener(dragListener);
        ((TouchInterceptor) listView).setDragEnabled(true);

        View footer = View.inflate(this, R.layout.group_manage_footer, null);
        listView.setFooterDividersEnabled(false);
        listView.addFooterView(footer);
        footer.setClickable(true);

        BcrApplication app = (BcrApplication) getApplication();
        app.getDeviceToken(this);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        
        switch (id) {
            // Dialog 2 shows delete progress; DeleteTask opens and closes it, and handler message
            // 1000 sets its progress.
            case 2:
                progressDialog = new ProgressDialog2(this);
                progressDialog.setMessage(getString(R.string.category_delete) + "...");
                progressDialog.setStyle(1);
                progressDialog.setMax(1);
                progressDialog.setCancelable(false);
                dialog = progressDialog;

                break;
    
            // Dialog 3 is the single name dialog for both adding and renaming.
            // CategorySaveListener handles OK, and onPrepareDialog sets the title and text each
            // time it opens.
            case 3:
                nameEdit = new EditText(this);
                nameEdit.setSingleLine();
                nameEdit.setHint(R.string.group_name_hint);
                nameEdit.setBackgroundResource(R.drawable.global_edittext_bg);
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                AlertDialog.Builder builder;
                nameEdit.setLayoutParams(params);
                builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.new_cate_title);
                // Puts the same horizontal margin on both sides of the text field.
                builder.setView(nameEdit, getResources().getDimensionPixelOffset(R.dimen.dialog_margin),
                        0, getResources().getDimensionPixelOffset(R.dimen.dialog_margin), 0);
                builder.setPositiveButton(R.string.button_ok, new CategorySaveListener(this));
                builder.setNegativeButton(R.string.button_cancel, null);
                dialog = builder.create();
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.card_catagory_manage, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case R.id.add_group_icon:
                editingName = null;
                // Clearing editingName first makes onPrepareDialog open the dialog in new-group
                // mode.
                showDialog(3);
                break;
        }
        return super.onOptionsItemSelected(item);
    }
    
    @Override
    protected void onPause() {
        log.debug("onPause");
        // Closes the shared cursor; onResume builds a new one through loadCategories.
        if (cursor != null) {
            cursor.close();
        }
        super.onPause();
    }
    
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case 3:
                AlertDialog dialog2 = (AlertDialog) dialog;
                if (editingName != null) { // edit group
                    dialog2.setTitle(R.string.category_edit);
                    nameEdit.setText(editingName);
                    // Places the caret after the existing name.
                    nameEdit.setSelection(editingName.length());
                } else {
                    dialog2.setTitle(R.string.new_cate_title);
                    nameEdit.setText(null);
                }
                nameEdit.requestFocus();
                // Runs ShowKeyboardTask 300 ms later on a one-shot Timer. The finally block
                // cancels the timer so its thread ends even if the task throws.
                final Timer timer = new Timer();
                final ShowKeyboardTask keyboardTask = new ShowKeyboardTask(this);
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        try {
                            keyboardTask.run();
                        } finally {
                            timer.cancel();
                        }
                    }
                }, 300);
                
                break;

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadCategories();
        log.debug("onResume");
    }

    @Override
    protected void onStop() {
        log.debug("onStop");
        super.onStop();
        if (cursor != null) {
            cursor.close();
        }
        // Detaching the adapter keeps the list from reading the closed cursor; onResume sets a new
        // adapter.
        listView.setAdapter(null);
    }

    final void addCategory(String name, String disp) {
        // Rejects names that are blank, or longer than 80 characters, after trimming. The name is
        // still stored as given, untrimmed.
        if (name == null || name.trim().length() <= 0) {
            Toast.makeText(this, R.string.category_is_null, Toast.LENGTH_LONG).show();
            return;
        }
        if (name.trim().length() > 80) {
            Toast.makeText(this, R.string.c_msg_group_name_too_long, Toast.LENGTH_LONG).show();
            return;
        }

        String escapedName = Util.escapeSql(name);
        // The duplicate check matches group_name exactly. The name passes through Util.escapeSql
        // before it goes inside the quoted selection.
        Cursor cu = getContentResolver().query(ProviderSyncHelper.GroupsColumns.CONTENT_URI, 
            new String[]{"_id"}, "group_name ='"+escapedName+"'", null, null);
        if (cu != null) {
            if (cu.getCount() == 0) {
                SQLiteDatabase db = ContactsDatabaseHelper.getInstance(this).getWritableDatabase();
                // Shifts every existing group down one place so that the new row, inserted with
                // index 1, comes first. Example: indices 1, 2 and 3 become 2, 3 and 4, and the new
                // group takes 1. The shift runs directly on the database, outside the provider
                // insert.
                db.execSQL("update groups set group_index=group_index+1");
                ContentValues values = new ContentValues();
                values.put("group_name", name);
                values.put("group_desc", disp);
                values.put("group_index", 1);
                Uri uri = getContentResolver().insert(ProviderSyncHelper.GroupsColumns.CONTENT_URI, values);
                // Sync is requested whether or not the insert returned a uri.
                ProviderSyncHelper.requestAutoSync(getApplicationContext());
                if (uri == null) {
                    log.debug("writeCardCateTable", "writeCardCateTable failed", null);
                } else {
                    LogAgent2.action(5002);
                    log.debug("writeCardCateTable", "name =" + name + " description =" + disp, null);
                }
            } else {
                Toast.makeText(this, R.string.card_category_exist, Toast.LENGTH_LONG).show();
            }
            cu.close();
        } else {
            log.debug("cursor is null");
        }
        return;
    }

    void updateCategory(String name, String disp, long groupId) {
        if (name == null || name.trim().length() <= 0) {
            Toast.makeText(this, R.string.category_is_null, Toast.LENGTH_LONG).show();
            return;
        }
        if (name.trim().length() > 80) {
            Toast.makeText(this, R.string.c_msg_group_name_too_long, Toast.LENGTH_LONG).show();
            return;
        }

        // Unlike addCategory, the duplicate query excludes the group's own row, so saving an
        // unchanged name succeeds.
        String escapedName = Util.escapeSql(name);
        Cursor cu = getContentResolver()
                .query(ProviderSyncHelper.GroupsColumns.CONTENT_URI, new String[] {
                        "_id", "group_icon"
                }, "group_name" + " ='" + escapedName + "'" + " and "
                        + "_id" + " <> " + groupId, null, null);
        if (cu != null) {
            if (cu.getCount() > 0) {
                Toast.makeText(this, R.string.card_category_exist, Toast.LENGTH_LONG).show();
            } else {
                LogAgent2.action(5003);
                ContentValues values = new ContentValues();
                values.put("group_name", name);
                values.put("group_desc", disp);
                getContentResolver().update(ProviderSyncHelper.GroupsColumns.CONTENT_URI, values,
                        "_id" + " =" + groupId, null);
                log.debug("updateCardCateTable", "name =" + name + " description =" + disp, null);
                // Passes sync state 3 for this group, the same value deleteCategory passes for
                // each card.
                ProviderSyncHelper.updateGroupSyncState(getApplicationContext(), groupId, 3, true);
            }
            cu.close();
        } else {
            log.debug("cursor is null");
        }
    }

    void confirmDelete(final Long groupId) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.confirm_delete_title);
        // Reads the name from column 1 at the shared cursor's current position, so the caller must
        // first move the cursor to the row being deleted.
        String cateName = cursor.getString(1);
        builder.setMessage(getString(R.string.delete_tag, cateName));
        builder.setNegativeButton(R.string.cancle_button, null);
        builder.setPositiveButton(R.string.ok_button, new ConfirmDeleteListener(this, groupId));
        builder.create().show();
    }

    /**
     * Runs on the DeleteTask worker thread, so it reports progress to the dialog only through
     * handler. Its steps run in this order: the default-group preference, the cards, the links,
     * the index gap and the group's own sync state.
     */
    private void deleteCategory(long groupId) {

        // 如果删除的是默认组，应设置默认组为-1
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        long id = sp.getLong("setting_select_group_id", -1);
        if (groupId == id) {
            sp.edit().putLong("setting_select_group_id", -1).commit();
        }

        ContentResolver resolver = getContentResolver();
        // 更新本组名片的同步状态
        Cursor cardIds = resolver.query(ContentUris.withAppendedId(ProviderSyncHelper.CardsColumns.GROUP_URI, groupId), new String[]{"_id"}, null, null, null);
        if (cardIds != null) {
            while (cardIds.moveToNext()) {
                long cardId = cardIds.getLong(0);
                ProviderSyncHelper.updateSyncState(getApplicationContext(), cardId,
                        3, true);
            }
            cardIds.close();
        }
        // 去除该分组内所有名片的关联关系
        resolver.delete(ProviderSyncHelper.RelationshipColumns.CONTENT_URI,
                "group_id" + "=" + groupId, null);

        int pos = -1;
        Uri delContactUri = ContentUris.withAppendedId(
                ProviderSyncHelper.GroupsColumns.CONTENT_URI, groupId);
        Cursor tempCursor = getContentResolver().query(delContactUri, CardCategoryManage.projection,
                null, null, null);

        if (tempCursor != null) {
            if (tempCursor.moveToNext()) {
                // Converts the 1-based group_index into a 0-based row position in the
                // index-ordered list; for example, index 3 gives pos 2. If the group row is not
                // found, pos stays -1 and no renumbering happens.
                pos = tempCursor.getInt(3) - 1;
            }
            tempCursor.close();
            tempCursor = null;
        }
        
        
        Util.d("CardCategoryManage", "onDelete() pos = " + pos);
        if (pos >= 0) {
            // Closes the gap left by the removed group. Passing an end past every row makes delete
            // mode walk to the last row.
            updateGroupIndex(pos, Integer.MAX_VALUE, true);
        }

        // 更新组本身的同步状态
        ProviderSyncHelper.updateGroupSyncState(getApplicationContext(), groupId,
                2, true);
        // Sends arg1 = 100 for handler message 1000, which the handler applies to the progress
        // dialog on the main thread.
        handler.sendMessage(Message.obtain(handler, 1000, 100, 0));
    }

    /**
     * onPreExecute shows dialog 2 and doInBackground deletes the group whose id is params[0] off
     * the main thread. onPostExecute then closes the dialog and reloads the list on the main
     * thread.
     */
    class DeleteTask extends AsyncTask<Long, Integer, Void> {
        @Override
        protected void onPostExecute(Void result) {
            dismissDialog(2);
            loadCategories();
            LogAgent2.action(5001);
        }

        @Override
        protected void onPreExecute() {
            showDialog(2);
        }

        @Override
        protected Void doInBackground(Long... params) {
            deleteCategory(params[0]);
            return null;
        }
    }

    /**
     * Shows each group's name with its card count from countByGroup, which loadCategories fills
     * before it sets the adapter.
     */
    public class CategoryAdapter extends SimpleCursorAdapter {
        Map<Integer, Integer> countByGroup = new HashMap<Integer, Integer>();

        public CategoryAdapter(Context context, int layout, Cursor c, String[] from, int[] to) {
            super(context, layout, c, from, to);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            TextView tv = (TextView) view.findViewById(R.id.infoManageTextView);
            String type = cursor.getString(cursor.getColumnIndex("sync_gid"));
            // The row whose trimmed sync_gid is MyCards shows a fixed label and no count. Every
            // row therefore needs a non-null sync_gid.
            if ("MyCards".equals(type.trim())) {
                tv.setText(R.string.label_mycard);
            } else {
                // Example: a group with _id 4 and countByGroup {4=2} shows its name followed by
                // (2), and a group missing from the map shows (0).
                int num = countByGroup != null && countByGroup.get(cursor.getInt(cursor.getColumnIndex("_id"))) != null
                        ? countByGroup.get(cursor.getInt(cursor.getColumnIndex("_id"))) : 0;
                tv.setText(cursor.getString(1) + "(" + num + ")");
            }           
            View deleteButton = view.findViewById(R.id.groupDelete);
            // Tags the delete button with its row position, because one listener is shared by
            // every row.
            deleteButton.setTag(cursor.getPosition());
            deleteButton.setOnClickListener(deleteClickListener);

        }

    }

    private AdapterView.OnItemClickListener itemClickListener = new CategoryItemClickListener(this);
            

    private View.OnClickListener deleteClickListener = new CategoryTagClickListener(this);
            

    void addCategory() {
        showDialog(3);
    }

    /**
     * Rewrites group_index for a run of rows in one provider batch. Delete mode queries a fresh
     * index-ordered cursor, skips the removed row at sPos and lowers each later index by one. Move
     * mode uses the shared cursor: the dragged row at sPos gets its index plus (ePos - sPos), and
     * each row passed over shifts one step back toward sPos.
     */
    void updateGroupIndex(int sPos, int ePos, boolean delete) {
        ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();
        ContentProviderOperation operation;
        ContentProviderOperation.Builder builder;
        Cursor cursor = delete ? getContentResolver().query(ProviderSyncHelper.GroupsColumns.CONTENT_URI,
                projection, null, null, "group_index ASC") : this.cursor;
        if (cursor == null) {
            return;
        }

        Util.d("CardCategoryManage", "updateGroupIndex() tag count = " + cursor.getCount());

        // Example: moving position 1 to 3 with indices 1 to 5 gives opCount 3 and offset -1. Index
        // 2 becomes 4, and the rows at positions 2 and 3 change from 3 and 4 to 2 and 3. Delete
        // mode with 4 rows and sPos 1 gives opCount 3: the first row is skipped and the other two
        // drop by one.
        int offset = 1, opCount = delete ? cursor.getCount() - sPos : Math.abs(sPos - ePos) + 1;
        if (sPos < ePos) {
            offset = -1;
        }
        int ops;
        // The loop also stops as soon as moveToPosition fails.
        for (ops = 0; ops < opCount && cursor.moveToPosition(sPos);) {
            long id = cursor.getLong(0);
            Uri updateTagUri = ContentUris.withAppendedId(ProviderSyncHelper.GroupsColumns.CONTENT_URI,
                    id);
            int index = cursor.getInt(3);
            if (ops == 0 && delete) {
                ops++;
            } else {
                int newIndex;
                if (ops == 0) {
                    newIndex = index + (ePos - sPos);
                } else {
                    newIndex = index + offset;
                }
                builder = ContentProviderOperation.newUpdate(updateTagUri);
                builder.withValue("group_index", newIndex);
                operation = builder.build();
                operationList.add(operation);
                ops++;
            }
            // Delete mode always walks forward; move mode walks from sPos toward ePos, one row per
            // step.
            sPos += (delete) ? 1 : -offset;
        }
        // Only the cursor queried here is closed; the shared cursor stays with the adapter.
        if (delete) {
            cursor.close();
        }
        try {
            // Any exception from the batch is printed and not rethrown.
            getContentResolver().applyBatch(ProviderSyncHelper.authority, operationList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private TouchInterceptor.DropListener dragListener = new CategoryDropListener(this);
            

    /**
     * Created with the activity on the main thread, so messages sent from DeleteTask's worker
     * thread are handled there.
     */
    private Handler handler = new CardCategoryHandler(this);

    /** Message 1000 moves the delete progress dialog to the progress in arg1. */
    static class CardCategoryHandler extends Handler {
        final CardCategoryManage manager;

        CardCategoryHandler(CardCategoryManage manager) {
            this.manager = manager;
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1000 && manager.progressDialog != null) {
                manager.progressDialog.setProgress(msg.arg1);
            }
        }
    }
}
