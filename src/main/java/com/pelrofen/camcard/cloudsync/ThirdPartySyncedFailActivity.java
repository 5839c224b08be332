/*
 * Lists cards whose sync to a third party failed, pages through them by a search keyword, and
 * offers a retry-all action. The activity is passed to SyncFailedPresenter as its SyncFailedView;
 * the view callbacks store results and post numbered messages to a FailedHandler that owns the UI
 * updates. loadFailed is gated by presenter.isLoading and the canLoad flag. The retry-all button
 * goes through a confirmation dialog to RetryAllConfirmListener, which calls
 * presenter.checkExportQuota.
 */
package com.pelrofen.camcard.cloudsync;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ui.progress.ProgressDialog2;

import com.pelrofen.BCRLite.R;
import com.pelrofen.actionbar.ActionBarActivity;
import com.pelrofen.camcard.cloudsync.adapter.SyncedFailAdapter;
import com.pelrofen.tianshu.cloudsync.ThirdPartySyncFailedInfo;

import java.util.ArrayList;
import java.util.List;

public class ThirdPartySyncedFailActivity extends ActionBarActivity
        implements SyncFailedPresenter.SyncFailedView, SyncedFailAdapter.ExportClickListener {
    private RecyclerView recyclerView;
    LinearLayout emptyLayout;
    LinearLayout listLayout;
    private TextView retryAllButton;
    private EditText searchEditText;
    SyncedFailAdapter failAdapter;
    SyncFailedPresenter presenter;
    static final String TAG = ThirdPartySyncedFailActivity.class.getSimpleName();

    /**
     * Reset to true whenever a page arrives or a load fails; loadFailed requires it for any page
     * after the first.
     */
    boolean canLoad = true;
    /**
     * Sent with every loadFailed request; it starts empty.
     */
    String searchKeyword = "";

    boolean searchMode = false;

    List<ThirdPartySyncFailedInfo.FailedInfo> failedInfos = new ArrayList<>();

    ProgressDialog2 progressDialog;

    /**
     * Created with the activity, so it exists before any presenter callback posts to it.
     */
    Handler handler = new FailedHandler(this);

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ADJUST_PAN pans the window above the keyboard instead of resizing the layout.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.ac_thirdparty_synced_fail);
        recyclerView = (RecyclerView) findViewById(R.id.rv_normal_list);
        emptyLayout = (LinearLayout) findViewById(R.id.normal_empty_layout);
        listLayout = (LinearLayout) findViewById(R.id.ll_list);
        retryAllButton = (TextView) findViewById(R.id.tv_retry_all);
        searchEditText = (EditText) findViewById(R.id.search_card_et);
        failAdapter = new SyncedFailAdapter(this, this);

        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(failAdapter);
        recyclerView.addOnScrollListener(new ThirdPartySyncedFailScrollListener(this));
        searchEditText.setOnEditorActionListener(new FailEditorActionListener(this));
        searchEditText.addTextChangedListener(new FailSearchTextWatcher(this));

        retryAllButton.setOnClickListener(new RetryAllClickListener(this));

        presenter = new SyncFailedPresenter(this, this);

        // Requests the first page only after presenter and failAdapter exist, since loadFailed
        // reads both.
        loadFailed(true);

    }

    @Override
    public void onFailedInfoLoaded(List<ThirdPartySyncFailedInfo.FailedInfo> failedInfos, boolean isFirstPage) {
        this.canLoad = true;
        if (this.failedInfos == null) {
            this.failedInfos = new ArrayList<>();;
        }
        // The held list is replaced by the delivered page rather than appended to; message 1 marks
        // the first page and 2 any later one.
        this.failedInfos.clear();
        this.failedInfos.addAll(failedInfos);
        handler.sendEmptyMessage(isFirstPage ? 1 : 2);
    }

    @Override
    public void showError(String error) {
        Message message = handler.obtainMessage();
        // Code 6 carries the error text in obj and, unlike onLoadFailed, leaves canLoad untouched.
        message.what = 6;
        message.obj = error;
        handler.sendMessage(message);
    }

    @Override
    public void onLoadFailed(String error) {
        // Resetting canLoad lets the next loadFailed call retry after an error; the error text
        // travels as message 3's obj.
        this.canLoad = true;
        Message message = handler.obtainMessage();
        message.what = 3;
        message.obj = error;
        handler.sendMessage(message);
    }

    final void setListEmptyState(boolean isEmpty) {
        if (isEmpty) {
            emptyLayout.setVisibility(View.VISIBLE);
            listLayout.setVisibility(View.GONE);
        } else {
            emptyLayout.setVisibility(View.GONE);
            listLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onExportClick(String lineId) {
        presenter.openCard(lineId, this);
    }

    @Override
    public void onExportQuotaExceeded() {
        handler.sendEmptyMessage(7);
    }

    @Override
    public void onExportSucceeded() {
        // Code 5 is the same message that the search field's editor action sends.
        handler.sendEmptyMessage(5);
    }

    final void showRetryDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.cc_base_5_3_retry_msg));
        builder.setPositiveButton(getString(R.string.ok), new RetryAllConfirmListener(this));
        builder.setNegativeButton(getString(R.string.cancel), new DismissDialogListener(this));
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    final void loadFailed(boolean firstPage) {
        if (!presenter.isLoading() &&
                (firstPage || canLoad)) {
            // Footer state 1 is set on the last adapter position, which is refreshed before the
            // request goes out.
            failAdapter.setFooterState(1);
            failAdapter.notifyItemChanged(failAdapter.getItemCount() - 1);
            presenter.loadFailedInfo(firstPage, searchKeyword);
        }
    }

    void updateFooter(int state) {
        failAdapter.setFooterState(state);
        failAdapter.notifyItemChanged(failAdapter.getItemCount() - 1);
    }

    boolean isPageFull(int count) {
        // Only a count of exactly 20 counts as full; e.g. 20 gives true, while 19 or 21 give
        // false.
        return count == 20;
    }
}
