/*
 * When a merge is confirmed, starts binding the third party with the pending token held by
 * MergeAccountDialogTask. It then shows the activity's progress dialog with the merge message,
 * creating the dialog on first use.
 */
package com.pelrofen.camcard.settings;

import android.content.DialogInterface;

import com.pelrofen.BCRLite.R;
import ui.progress.ProgressDialog2;

class MergeConfirmDialogListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        holder.activity.bindThirdPartWithPendingToken(holder.name, holder.taskToken, holder.highlight);
        if (holder.activity.progressDialog == null) {
            holder.activity.progressDialog = new ProgressDialog2(holder.activity);
        }
        holder.activity.progressDialog.setMessage(holder.activity.getString(R.string.cc_third_merge_progress));
        // The back listener and both bind flags are set only when the dialog is not already
        // showing, so a repeated tap just updates the message.
        if (!holder.activity.progressDialog.isShowing()) {
            holder.activity.progressDialog.setBackListener(holder.activity);
            holder.activity.waitingForBind = true;
            holder.activity.bindFinished = false;
            holder.activity.progressDialog.show();
        }
    }

    final MergeAccountDialogTask holder;

    MergeConfirmDialogListener(MergeAccountDialogTask holder) {
        this.holder = holder;
    }
}
