/*
 * Lists the local cards so the user can pick which ones to export to Salesforce. Loader 101
 * queries CardDataAllColumns in sortOrder and swaps each cursor into SalesForceExportAdapter, or
 * shows the empty view when there are no rows. onCreate also shows a blocking progress dialog and
 * runs SyncedIdsFetchTask, and reloadSyncedIds repeats that step. Selection changes come back from
 * the adapter through onSelectionCountChanged, which drives setExportButtonState. exportCards
 * passes the chosen ids to ExportTask on the default executor.
 */
package com.pelrofen.camcard.cloudsync;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;

import com.pelrofen.BCRLite.R;
import com.pelrofen.actionbar.ActionBarActivity;
import com.pelrofen.camcard.cloudsync.adapter.SalesForceExportAdapter;
import com.pelrofen.camcard.main.fragments.IndexAdapter;
import com.pelrofen.camcard.provider.ProviderSyncHelper;
import com.pelrofen.tianshu.cloudsync.SalesForceSyncedIdsInfo;
import com.pelrofen.util.executor.AppExecutors;

import java.util.ArrayList;
import java.util.List;

public class SalesForceExportCardActivity extends ActionBarActivity
implements SalesForceExportAdapter.SelectionCountListener{
    static final String TAG = "SalesForceExportCardActivity";
    private CursorLoaderCallbacks cursorLoaderCallbacks;
    //加载中进度条
    ProgressDialog progressDialog;
    //提示对话框
    AlertDialog confirmDialog;

    SalesForceExportAdapter adapter = null;
    private ListView listView = null;
    private TextView emptyView = null;
    private View localCardContainer = null;
    private TextView exportButton;

    /**
     * Newest sort_time first; ties are broken by the upper-cased pinyin name, ascending.
     */
    private String sortOrder = "sort_time  DESC, UPPER(sort_name_pinyin) ASC";

    CharSequence titleText;

    Handler uiHandler = new ExportResultHandler(this);

    void reloadSyncedIds() {
        // Shows the progress dialog before fetching, so it relies on onCreate having created
        // progressDialog.
        progressDialog.show();
        AppExecutors.getInstance().execute(new SyncedIdsFetchTask(this));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_sf_export_card);
        emptyView = findViewById(R.id.no_Result);
        listView = findViewById(R.id.sales_force_card_list);
        localCardContainer = findViewById(R.id.local_card);
        exportButton = findViewById(R.id.btn_export);
        exportButton.setOnClickListener(new ExportButtonListener(this));
        // The adapter starts with no cursor until the loader supplies one. Passing the activity as
        // SelectionCountListener routes selection changes to onSelectionCountChanged.
        adapter = new SalesForceExportAdapter(this,
                R.layout.item_sales_force_export, null,
                new String[]{"_id"}, new int[]{R.id.nameText}, new Handler(), IndexAdapter.IndexMode.Normal,
                new SectionTitleProvider(SalesForceExportCardActivity.this), this);
        adapter.setSortMode(1, 1);
        listView.setAdapter(adapter);
        listView.setFastScrollEnabled(false);
        listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
        listView.setOnItemClickListener(new EmptyItemClickListener(this));

        // Built once and reused. It cannot be cancelled, so it closes only through the retry or OK
        // listener.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.cc_base_4_7_warming));
        builder.setMessage(getString(R.string.cc_base_4_7_doing_task));
        builder.setPositiveButton(getString(R.string.cc_7_13_5_a_btn_repeat_try), new RetryButtonListener(this));
        builder.setNegativeButton(getString(R.string.ok), new OkButtonListener(this));
        builder.setCancelable(false);
        confirmDialog = builder.create();
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.loading));
        // The blocking progress dialog goes up before the synced-id fetch starts.
        progressDialog.show();
        AppExecutors.getInstance().execute(new SyncedIdsFetchTask(this));
        if (cursorLoaderCallbacks == null) {
            cursorLoaderCallbacks = new CursorLoaderCallbacks();
        }
        // restartLoader discards any existing loader under id 101, so the cards are always queried
        // afresh on create.
        getSupportLoaderManager().restartLoader(101, null, cursorLoaderCallbacks);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_select_all) {
            // Flips the adapter's select-all state, then recomputes the button from the new count
            // of selected keys.
            boolean isSelectAll = adapter.isSelectAll();
            if (isSelectAll) {
                item.setTitle(R.string.c_label_select_all);
            }
            isSelectAll = !isSelectAll;
            if (adapter != null) {
                adapter.setSelectAll(isSelectAll);
                refreshExportState(false);
                adapter.notifyDataSetChanged();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    void refreshExportState(boolean isExporting) {
        // The number of selected keys sets the button label and enabled state.
        int selected = adapter.getSelectedKeys().size();
        setExportButtonState(isExporting, selected);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    final void exportCards(List<String> contactIds) {
        AppExecutors.getInstance().execute(new ExportTask(this, contactIds));
    }

    void showEmptyView() {
        emptyView.setVisibility(View.VISIBLE);
        emptyView.setText(R.string.cc_base_4_7_export_empty_view);
        exportButton.setVisibility(View.GONE);
        localCardContainer.setVisibility(View.GONE);
    }

    @Override
    public void onSelectionCountChanged(int count) {
        setExportButtonState(false, count);
    }

    /**
     * Exporting disables both the button and the list. Otherwise a positive count enables a blue
     * button labelled with the count (for example, 3 selected gives the export label with 3), and
     * zero gives a disabled gray button with the plain export label.
     */
    final void setExportButtonState(boolean isExporting, int count) {
        if (isExporting) {
            exportButton.setEnabled(false);
            listView.setEnabled(false);
            exportButton.setBackgroundResource(R.drawable.shape_rect_gray_button);
            exportButton.setText(getString(R.string.cc_base_4_7_exporting));
        } else if (count > 0) {
            listView.setEnabled(true);
            exportButton.setEnabled(true);
            exportButton.setBackgroundResource(R.drawable.shape_rect_blue_button);
            exportButton.setText(getString(R.string.cc_base_4_7_export_num, count));
        } else {
            listView.setEnabled(true);
            exportButton.setEnabled(false);
            exportButton.setBackgroundResource(R.drawable.shape_rect_gray_button);
            exportButton.setText(getString( R.string.cc_base_4_7_sales_force_export));
        }
    }

    /**
     * Loader
     */
    class CursorLoaderCallbacks implements LoaderManager.LoaderCallbacks {
        final SalesForceExportCardActivity activity = SalesForceExportCardActivity.this;

        @NonNull
        @Override
        public Loader<Cursor> onCreateLoader(int i, @Nullable Bundle bundle) {
            String[] PROJECTION = {"_id",
                    "sort_time",
                    "sort_name_pinyin",
                    "recognize_state",
                    "sort_comapny_pinyin",
                    "sync_state",
                    "sync_cid",
                    "cloud_task_display",
                    "last_modified_time",
                    "ecardid",
                    "cardtype",
                    "sort_family_name_pinyin",
                    "sort_given_name_pinyin",
            };
            Uri uri = ProviderSyncHelper.CardDataAllColumns.CONTENT_URI;

            String sortOrder_value = sortOrder;

            AsyncTaskLoader<Cursor> loader = new ExportCursorLoader(this, SalesForceExportCardActivity.this,
                    uri, PROJECTION, "", null, sortOrder_value);
            // After a content change, the loader reloads at most once every 1500 ms.
            loader.setUpdateThrottle(1500);
            return loader;
        }

        @Override
        public void onLoadFinished(@NonNull Loader loader, Object cursor) {
            Cursor data = (Cursor) cursor;
            // Results arriving after the activity is finishing or destroyed are ignored.
            if (isFinishing() || isDestroyed()) {
                return;
            }
            int itemCount = (data == null) ? 0 : data.getCount();
            // A null cursor counts as zero rows and shows the empty view.
            if (itemCount <= 0) {
                showEmptyView();
            } else {
                emptyView.setVisibility(View.GONE);
                localCardContainer.setVisibility(View.VISIBLE);
                exportButton.setVisibility(View.VISIBLE);
                listView.setFastScrollEnabled(false);
                // swapCursor hands back the previous cursor without closing it, so it is closed
                // here.
                Cursor oldCursor = adapter.swapCursor(data);
                if (oldCursor != null)
                    oldCursor.close();

                adapter.clearItemIdCache();
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onLoaderReset(@NonNull Loader loader) {
            // Drops the cursor so the adapter no longer reads one the loader is releasing.
            adapter.swapCursor(null);
        }
    }

    /**
     * Produces one export_id per entry, in array order; an empty array gives an empty list.
     */
    List<String> toExportIds(SalesForceSyncedIdsInfo.IDS[] rawIds) {
        List<String> ids = new ArrayList<>();
        for (SalesForceSyncedIdsInfo.IDS id : rawIds) {
            ids.add(id.export_id);
        }
        return ids;
    }
}
