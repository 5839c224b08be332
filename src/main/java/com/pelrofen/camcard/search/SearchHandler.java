/*
 * Main-thread handler for AllSearchContentActivity. Message 100 commits a debounced search key,
 * forwarded to the fragment only for content type 1. Message 101 shows the history container when
 * history items exist and hides it otherwise.
 */
package com.pelrofen.camcard.search;

import android.os.Handler;
import android.os.Message;
import android.view.View;

class SearchHandler extends Handler {
    final AllSearchContentActivity activity;

    SearchHandler(AllSearchContentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 100) {
            // msg.obj is the String that doSearch posted.
            activity.searchKey = (String) msg.obj;
            if(activity.contentType == 1) {
                activity.fragment.setSearchKey(activity.searchKey);
            }
        } else if(msg.what == 101) {
            if(activity.historyItems.size()>0) {
                activity.cardHistoryContainer.setVisibility(View.VISIBLE);
                activity.historyAdapter.notifyDataSetChanged();
            } else {
                activity.cardHistoryContainer.setVisibility(View.GONE);
            }

        }
    }
}
