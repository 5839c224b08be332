/*
 * Calls CommentGuideUtil.openMarketComment with the menu listener's context when OK is pressed in
 * the edit-tip dialog for a normal note.
 */
package com.pelrofen.camcard.note.list.binder;

import android.content.DialogInterface;

import com.pelrofen.util.CommentGuideUtil;

class EditTipDialogListener implements DialogInterface.OnClickListener {

    final GroupMoreMenuListener dialogOwner;

    EditTipDialogListener(GroupMoreMenuListener listener) {
        dialogOwner = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        CommentGuideUtil.openMarketComment(dialogOwner.context);
    }
}
