/*
 * Acts on a visit note's more menu: index 0 opens the visit editor, index 1 asks to confirm
 * deletion, and other indices do nothing. When NoteUtil.needUpgrade is true, either path shows a
 * tip dialog instead. The listener reaches the VisitNoteItem and the list fragment through the
 * owning VisitMoreClickListener and its binder. VisitDeleteConfirmListener and
 * VisitEditTipListener read the context back through this object.
 */
package com.pelrofen.camcard.note.list.binder;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import app.util.AppUtils;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.note.activities.NoteEditActivity;
import com.pelrofen.camcard.note.list.NoteListFragment;
import com.pelrofen.camcard.note.list.datamodal.VisitNoteItem;
import com.pelrofen.logagent.LogAgent;
import com.pelrofen.util.NoteUtil;

class VisitMoreMenuListener implements DialogInterface.OnClickListener {

    final VisitMoreClickListener owner;
    final Context context;

    VisitMoreMenuListener(VisitMoreClickListener l, Context context) {
        owner = l;
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == 0) {
            LogAgent.action("CCGroupNotes",
                "select_note_more_edit", LogAgent.json().add("type", 1).get());
            // Cast to VisitNoteItem, so the binder's note must be of that type, unlike the normal
            // menu, which expects NormalNoteItem.
            VisitNoteItem item = (VisitNoteItem) owner.owner.noteItem;
            Fragment fragment = (NoteListFragment) owner.owner.callback;
            if (NoteUtil.needUpgrade(fragment.getActivity())) {
                NoteListFragment.showEditTipDialog(fragment.getActivity());
            } else {
                // Uses request code 1, the same code the normal note edit path passes.
                fragment.startActivityForResult(NoteEditActivity.newVisitNoteIntent(fragment.getActivity(), item), 1, null);
            }
        } else if (which == 1) {
            // Delete checks needUpgrade against the menu's context, and edit checks it against the
            // fragment's activity.
            if (NoteUtil.needUpgrade(context)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(R.string.a_dialog_title_error);
                builder.setMessage(R.string.cc_cardbase_2_3_note_edit_tip);
                AppUtils.showDialogTwoButtons(builder, R.string.ok_button, new VisitEditTipListener(this),
                    R.string.cancle_button, null);
            } else {
                LogAgent.action("CCGroupNotes",
                    "select_note_more_delete", LogAgent.json().add("type", 1).get());
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                String string = context.getString(R.string.cc_cardbase_2_3_note_delete);
                builder.setTitle(string);
                builder.setNegativeButton(context.getString(R.string.cancel_button), null);
                // The cancel button has no listener, so dismissing the dialog leaves the note
                // untouched.
                builder.setPositiveButton(context.getString(R.string.ok_button), new VisitDeleteConfirmListener(this));
                builder.show();
            }
        }
    }
}
