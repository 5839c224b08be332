/*
 * The blocking fetch runs on whatever thread runs this task, and only the table rebuild is posted
 * to the main thread, because views may be changed only there. The fragment's activity and table
 * are read again inside the posted block, since the fragment may be detached between the fetch and
 * the post.
 */
package com.pelrofen.camcard.discoverymodule.fragments;

import android.app.Activity;
import android.widget.TableRow;

import com.pelrofen.tianshu.enterpriseinfo.EnterpriseInfoApi;
import com.pelrofen.tianshu.enterpriseinfo.HotIndustryList;

/**
 * Fetches the most searched industries off the main thread and fills the fragment's table with
 * them, two to a row.
 */
class HotIndustryLoadTask implements Runnable {
    final FindCompanyInfoFragment fragment;

    HotIndustryLoadTask(FindCompanyInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        final HotIndustryList list = EnterpriseInfoApi.getInstance().getHotIndustry();
        Activity activity = fragment.getActivity();
        // A nonzero ret, missing data or a detached fragment ends the task and leaves the table as
        // it was.
        if (list == null || list.ret != 0 || list.data == null || activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (fragment.getActivity() == null || fragment.hotTable == null) {
                    return;
                }
                // Clearing first keeps a second load from adding its rows after the old ones.
                fragment.hotTable.removeAllViews();
                TableRow row = null;
                for (int i = 0; i < list.data.length; i++) {
                    // Each even index opens a new row, so five items give rows of two, two and
                    // one; index 0 always makes a row, so row is never null when used.
                    if (i % 2 == 0) {
                        row = new TableRow(fragment.getActivity());
                        fragment.hotTable.addView(row);
                    }
                    row.addView(fragment.createHotItemView(list.data[i]));
                }
            }
        });
    }
}
