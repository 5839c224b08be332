/*
 * Fetches failed Salesforce sync entries through TianShuAPI on an AppExecutors thread, adds them
 * to loaded and reports each fetched page to the view. The view callbacks run on that background
 * thread, not the main thread. page holds the last page that loaded successfully, and loading
 * stays true from a load call until its request ends, so callers can check isLoading before asking
 * for more.
 */
package com.pelrofen.camcard.cloudsync;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.pelrofen.tianshu.cloudsync.ExportBean;
import com.pelrofen.tianshu.TianShuAPI;
import com.pelrofen.tianshu.cloudsync.SalesForceExportInfo;
import com.pelrofen.tianshu.cloudsync.ThirdPartySyncFailedInfo;
import com.pelrofen.util.executor.AppExecutors;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The cards whose Salesforce sync failed: loads them page by page (20 a page, optionally filtered
 * by name) and exports all of them again.
 */
class SyncFailedPresenter {
    static final int PAGE_SIZE = 20;

    interface SyncFailedView {
        void onFailedInfoLoaded(List<ThirdPartySyncFailedInfo.FailedInfo> failedInfos, boolean isFirstPage);

        void showError(String error);

        void onLoadFailed(String error);

        void onExportQuotaExceeded();

        void onExportSucceeded();
    }

    private final SyncFailedView view;
    private final Context context;
    /**
     * Every entry fetched since the last successful first page; checkExportQuota sends the export
     * ids of exactly these.
     */
    private final List<ThirdPartySyncFailedInfo.FailedInfo> loaded = new ArrayList<>();
    /**
     * Volatile because the executor thread writes it and isLoading reads it on the caller's
     * thread.
     */
    private volatile boolean loading = false;
    private int page = 0;

    SyncFailedPresenter(SyncFailedView view, Context context) {
        this.view = view;
        this.context = context;
    }

    boolean isLoading() {
        return loading;
    }

    void loadFailedInfo(final boolean firstPage, final String keyword) {
        loading = true;
        // Example: after pages 0 and 1 have loaded, page is 1, so a follow-up call asks for page
        // 2; a first-page call asks for 0.
        final int nextPage = firstPage ? 0 : page + 1;
        AppExecutors.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    ThirdPartySyncFailedInfo info = TianShuAPI.getSyncFailedInfo("salesforce", nextPage, PAGE_SIZE, keyword);
                    if (info == null || info.ret != 0) {
                        // A nonzero ret passes the server's err text; no response at all passes
                        // null.
                        view.onLoadFailed(info == null ? null : info.err);
                        return;
                    }
                    // page advances and the list is cleared only after a successful answer, so a
                    // failed refresh keeps the old entries and a failed next page is asked for
                    // again under the same number.
                    page = nextPage;
                    if (firstPage) {
                        loaded.clear();
                    }
                    List<ThirdPartySyncFailedInfo.FailedInfo> items = info.data == null
                            ? new ArrayList<ThirdPartySyncFailedInfo.FailedInfo>() : Arrays.asList(info.data);
                    loaded.addAll(items);
                    view.onFailedInfoLoaded(items, firstPage);
                } catch (Exception e) {
                    e.printStackTrace();
                    view.onLoadFailed(e.getMessage());
                } finally {
                    // Runs on every path, the early return and exceptions included, so loading
                    // cannot stay true.
                    loading = false;
                }
            }
        });
    }

    /** Exports every failed card loaded so far again; a full quota (2203) is reported as such. */
    void checkExportQuota() {
        AppExecutors.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    List<String> ids = new ArrayList<>();
                    for (ThirdPartySyncFailedInfo.FailedInfo info : loaded) {
                        ids.add(info.export_id);
                    }
                    ExportBean bean = new ExportBean();
                    bean.setData(ids);
                    SalesForceExportInfo info = TianShuAPI.exportCards(JSON.toJSONString(bean), "salesforce");
                    if (info != null && info.ret == 0) {
                        view.onExportSucceeded();
                    } else if (info != null && info.ret == 2203) {
                        view.onExportQuotaExceeded();
                    } else {
                        // Other ret codes reach the view as their number in text; no response
                        // gives null.
                        view.showError(info == null ? null : String.valueOf(info.ret));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    view.showError(e.getMessage());
                }
            }
        });
    }

    /** Opens the Salesforce card of a failed entry. */
    void openCard(String exportId, Context context) {
        SalesForceCardDetailActivity.launch(context, exportId, null);
    }
}
