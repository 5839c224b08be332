/*
 * Handles the ignore button on a merge list row: it logs an event chosen by the activity's mode
 * and records the row's group as the current group. It then asks for confirmation in a two-button
 * dialog whose OK action runs MergeConfirmListener; discard has no listener.
 */
package com.pelrofen.camcard.settings;

import android.view.View;

import com.pelrofen.BCRLite.R;
import app.util.AppUtils;
import com.pelrofen.log.LogAgent2;

class IgnoreClickListener implements View.OnClickListener {

    final MergeContactActivity.MergeListAdapter adapter;
    final int position;

    IgnoreClickListener(MergeContactActivity.MergeListAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        if (adapter.activity.isShowingSingleGroup) {
            LogAgent2.showLog(101057);
        } else if (adapter.activity.isPartSameMode) {
            LogAgent2.showLog(101024);
        } else {
            LogAgent2.showLog(101053);
        }
        // The candidate's group position, not the row position, is stored here before the dialog
        // opens, because the confirm listener reads currentGroupPos when it runs.
        adapter.activity.currentGroupPos = ((MergeContactActivity.MergeCandidate) adapter.getItem(position)).position;
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(adapter.activity);
        builder.setTitle(R.string.a_dialog_title_error);
        builder.setMessage(R.string.cc_base_10_ignore_dialog_message);
        AppUtils.showDialogTwoButtons(builder,
                R.string.button_ok,
                new MergeConfirmListener(this),
                R.string.button_discard,
                null);
    }
}
