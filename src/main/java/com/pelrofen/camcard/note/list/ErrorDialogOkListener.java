/*
 * OK-button listener of the tip dialog built by NoteListFragment.showEditTipDialog; it passes the
 * activity it was built with to CommentGuideUtil.openMarketComment.
 */
package com.pelrofen.camcard.note.list;

import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

import com.pelrofen.util.CommentGuideUtil;

final class ErrorDialogOkListener implements DialogInterface.OnClickListener {
    final FragmentActivity activity;

    ErrorDialogOkListener(FragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        CommentGuideUtil.openMarketComment(activity);
    }
}
