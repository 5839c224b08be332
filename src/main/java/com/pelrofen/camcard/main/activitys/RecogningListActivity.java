/*
 * Lists the current account's cards from the fail URI and lets the user open one or delete the
 * whole batch. onResume restarts two loaders: RecogCardLoaderCallbacks swaps the cursor into the
 * shared IndexAdapter and toggles the empty view, while CardNumberLoaderCallbacks only logs a
 * count. The adapter is created with no cursor in onCreate, so rows appear only after the first
 * load finishes. The options menu is built only when the list has rows, and each finished load
 * invalidates the menu so it is rebuilt from the new row count.
 */
package com.pelrofen.camcard.main.activitys;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import app.util.AppUtils;

import com.pelrofen.BCRLite.R;
import com.pelrofen.actionbar.ActionBarActivity;
import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.main.fragments.DeleteConfirmDialogFragment;
import com.pelrofen.camcard.main.fragments.IndexAdapter;
import com.pelrofen.camcard.provider.ProviderSyncHelper;

import java.util.ArrayList;

/**
 * Both loader callback classes read adapter, emptyView and the current account from the activity,
 * so they only work while the activity's views exist.
 */
public class RecogningListActivity extends ActionBarActivity {
    IndexAdapter adapter;
    private ListView listView;
    private View emptyView;
    RecogCardLoaderCallbacks mainCallbacks=null;
    CardNumberLoaderCallbacks failCountCallbacks=null;
    /**
     * Assigned in onCreateLoader and not read by anything else in this class.
     */
    private String sortOrder = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recognize_list);
        listView = (ListView) findViewById(R.id.list);
        
        emptyView = findViewById(R.id.textview_empty);
        listView.setFastScrollEnabled(true);
        // The click listener gets the activity so that it can call back into showRecogFailCard.
        listView.setOnItemClickListener(new RecogningItemClickListener(this));
        // Must run after listView is found, because it attaches the new adapter to it.
        loadIndustryChoice();
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning no menu items while the list is empty hides delete-all; onLoadFinished calls
        // supportInvalidateOptionsMenu so this check runs again once rows arrive.
        if (listView!=null && listView.getCount()>0){
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.reg_list_menu, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId  = item.getItemId();
        if (itemId == R.id.card_delete_all) {
            long accountId = ((BcrApplication)getApplication()).getCurrentAccountId();
            final StringBuilder selectionBuilder = new StringBuilder();
            // Keeps rows whose sync_state is not 2 and whose recognize_state matches one of three
            // branches: equal to 2; thousands digit 2 with cloud_task_display 0; or last digit 2
            // with cloud_task_display 1. For example, 2001 with display 0 passes through the
            // second branch (2001/1000 is 2 under integer division), and 1002 with display 1
            // passes through the third.
            selectionBuilder.append("sync_state").append("!=").append(2)
            .append(" AND ((").append("recognize_state").append("=")
            .append(2)
            .append(")").append(" OR(").append("recognize_state")
            .append("/1000=2 ")
            .append("AND ").append("cloud_task_display=0)")
            .append(" OR (").append("recognize_state").append("%10=2 ")
            .append(" AND ")
            .append("cloud_task_display=1))")
            .append(" AND ").append("sync_account_id").append("=")
            .append(accountId);
            // Runs synchronously on the calling thread; only _id is fetched because the dialog
            // only needs the ids.
            final Cursor cursor = getContentResolver().query(ProviderSyncHelper.CardsColumns.CONTENT_URI,
                    new String[] { "_id" }, selectionBuilder.toString(),
                    null, null);
            ArrayList<Long> listContactIds = new ArrayList<Long>();
            // A null cursor or one with no rows still opens the dialog, with an empty id list.
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        listContactIds.add(cursor.getLong(0));
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
            DeleteConfirmDialogFragment dialog = new DeleteConfirmDialogFragment();
            Bundle args = new Bundle();
            // The dialog fragment receives the ids plus a from value of 1 through its arguments
            // Bundle.
            args.putSerializable("cards", listContactIds);
            args.putInt("from", 1);
            dialog.setArguments(args);
            dialog.show(getSupportFragmentManager(), "Delete_Confirm");
        }
        
        return super.onOptionsItemSelected(item);
    }
    
    public void saveIndustryChoice() {
        LoaderManager loaderManager = getSupportLoaderManager();
        if (mainCallbacks == null)
            mainCallbacks = new RecogCardLoaderCallbacks();
        // restartLoader drops any existing loader under the same id, so each call re-queries
        // instead of reusing an old cursor; the callback objects are created once and reused.
        loaderManager.restartLoader(111, null,  mainCallbacks);
        if (failCountCallbacks==null){
            failCountCallbacks = new CardNumberLoaderCallbacks();
        }
        loaderManager.restartLoader(113, null, failCountCallbacks);
    }

    @Override
    protected void onResume() {
        // Called before super.onResume, so both queries are restarted on every return to the
        // screen.
        saveIndustryChoice();
        super.onResume();
    }

    void loadIndustryChoice(){
        // Starts with a null cursor; rows arrive only when RecogCardLoaderCallbacks swaps one in.
        adapter = new IndexAdapter(RecogningListActivity.this,
                R.layout.main_people_list_item, null,
                new String[] { "_id" },
                new int[] { R.id.nameText }, new Handler(),
                IndexAdapter.IndexMode.Fail, null);
        listView.setAdapter(adapter);
        listView.setFastScrollEnabled(true);
    }

    void showRecogFailCard(long contactId) {
        Intent intent = new Intent(this, RecogFailCardActivity.class);
        intent.putExtra("contact_id", contactId);
        startActivity(intent);
    }

    private class RecogCardLoaderCallbacks implements
            LoaderManager.LoaderCallbacks {

        @Override
        public void onLoadFinished(Loader loader, Object data) {
            Cursor cursor = (Cursor) data;
            // swapCursor hands the new cursor to the adapter; onLoaderReset swaps in null so the
            // adapter stops using a cursor the loader is about to release.
            adapter.swapCursor(cursor);
            if (cursor != null && cursor.getCount() > 0) {
                emptyView.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.VISIBLE);
            }
            supportInvalidateOptionsMenu();
        }

        @Override
        public void onLoaderReset(Loader loader) {
            adapter.swapCursor((Cursor) null);
        }

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
                String[] projection = new String[] {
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
                        "cardtype"
                };
                Uri uri = ProviderSyncHelper.CardDataAllColumns.FAIL_URI;
                // Newest created_date first; cards with equal dates are ordered by pinyin name,
                // ignoring case via UPPER.
                sortOrder = "created_date DESC, UPPER(sort_name_pinyin) ASC";
                long accountId = ((BcrApplication)getApplicationContext()).getCurrentAccountId();
                String select = null;
                // With an account id of 0 or less there is no selection and every row from
                // FAIL_URI is returned. With id 5, the subquery reads def_mycard from the accounts
                // row with _id 5, so that card is left out of the list.
                if (accountId > 0) {
                    String myCardSelect = "(select def_mycard from accounts where _id=" + accountId + ")";
                    select = AppUtils.concatFiveStrings("(", "_id", " NOT IN ", myCardSelect, ")");
                }
                Util.d(TAG, "ddebug oncreateLoader uri " + uri + " select " + select);
                Loader<Cursor> loader = new CursorLoader(
                        RecogningListActivity.this, uri, projection, select, null,
                        sortOrder);
                return loader;
        }
    }
    private static final String TAG="RecogningListActivity";
    private class CardNumberLoaderCallbacks implements
            LoaderManager.LoaderCallbacks {

        @Override
        public void onLoadFinished(Loader loader, Object data) {
            Cursor cursor = (Cursor) data;
            if (cursor!=null){
                Util.d(TAG, "ddebug fail card num is "+cursor.getCount());
            }
        }

        @Override
        public void onLoaderReset(Loader loader) {
        }

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            String[] projection = new String[] {
                    "_id",
                    "recognize_state",
                    "cloud_task_display",
            };
            // Uses the same URI and account exclusion as the main list, but fetches fewer columns
            // and no sort order because only the row count is used.
            Uri uri = ProviderSyncHelper.CardDataAllColumns.FAIL_URI;
            long accountId = ((BcrApplication)getApplicationContext()).getCurrentAccountId();
            String select = null;
            if (accountId > 0) {
                String myCardSelect = "(select def_mycard from accounts where _id=" + accountId + ")";
                select = AppUtils.concatFiveStrings("(", "_id", " NOT IN ", myCardSelect, ")");
            }
            Util.d(TAG, "ddebug oncreateLoader uri " + uri + " select " + select);
            Loader<Cursor> loader = new CursorLoader(
                    RecogningListActivity.this, uri, projection, select, null,
                    null);
            return loader;
        }
        
    }

}
