/*
 * Applies results posted from background work to the screen on the handler's thread: message 1
 * sets the shown user ids, 2 updates the block list, and 3 only ends loading, with each first
 * dismissing the progress dialog if it is showing.
 */
package com.pelrofen.camcard.settings;

import android.os.Handler;
import android.os.Message;
import android.view.View;

class BlackTAHandler extends Handler {
    final BlackTAInfoFlowActivity activity;

    BlackTAHandler(BlackTAInfoFlowActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg.what == 1) {
            if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
                activity.progressDialog.dismiss();
            }
            activity.setUserIds((String[]) msg.obj);
            activity.adapter.notifyDataSetChanged();
        } else if (msg.what == 2) {
            if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
                activity.progressDialog.dismiss();
            }
            activity.updateBlackList((String[]) msg.obj);
            activity.adapter.notifyDataSetChanged();
        } else if (msg.what == 3) {
            if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
                activity.progressDialog.dismiss();
            }
        }

        // Runs after every message, including any what value other than 1 to 3, so the list is
        // shown only while the adapter has rows and the empty view otherwise.
        if (activity.adapter.getCount() > 0) {
            activity.listView.setVisibility(View.VISIBLE);
            activity.emptyView.setVisibility(View.GONE);
        } else {
            activity.listView.setVisibility(View.GONE);
            activity.emptyView.setVisibility(View.VISIBLE);
        }
    }
}
