/*
 * Calls CommentGuideUtil.openMarketComment with the visit menu's context when OK is pressed in a
 * visit note's upgrade tip dialog.
 */
package com.pelrofen.camcard.note.list.binder;

import android.content.DialogInterface;

import com.pelrofen.util.CommentGuideUtil;

class VisitEditTipListener implements DialogInterface.OnClickListener {

    final VisitMoreMenuListener owner;

    VisitEditTipListener(VisitMoreMenuListener listener) {
        owner = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        CommentGuideUtil.openMarketComment(owner.context);
    }
}
