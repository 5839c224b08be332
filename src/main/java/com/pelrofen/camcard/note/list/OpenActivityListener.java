/*
 * Ties a dialog click to CommentGuideUtil using the activity captured at construction. The call
 * uses that activity, not anything taken from the dialog passed to onClick.
 */
package com.pelrofen.camcard.note.list;

import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

import com.pelrofen.util.CommentGuideUtil;

/**
 * Calls CommentGuideUtil.openMarketComment for the stored activity, whichever dialog button is pressed.
 */
final class OpenActivityListener implements DialogInterface.OnClickListener {
    final FragmentActivity activity;

    OpenActivityListener(FragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        CommentGuideUtil.openMarketComment(this.activity);
    }
}
