/*
 * Acts on the choice made in a normal note's more menu: index 0 opens the note editor, index 1
 * asks to confirm deletion, and other indices do nothing. On either path, when
 * NoteUtil.needUpgrade is true, a tip dialog appears instead of the action. The listener reaches
 * the note and the list fragment through the owning GroupMoreClickListener and its
 * NormalNoteItem2. DeleteConfirmListener and EditTipDialogListener read the context and note back
 * through this object.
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
import com.pelrofen.camcard.note.list.datamodal.NormalNoteItem;
import com.pelrofen.logagent.LogAgent;
import com.pelrofen.util.NoteUtil;

class GroupMoreMenuListener implements DialogInterface.OnClickListener {

    final GroupMoreClickListener owner;
    final Context context;

    GroupMoreMenuListener(GroupMoreClickListener l, Context context) {
        owner = l;
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == 0) {
            LogAgent.action("CCGroupNotes",
                "select_note_more_edit", LogAgent.json().add("type", 0).get());
            // The binder's note is cast to NormalNoteItem, so this listener fits only binders
            // built with that data type.
            NormalNoteItem item = (NormalNoteItem) owner.owner.noteItem;
            Fragment fragment = (NoteListFragment) owner.owner.callback;
            if (NoteUtil.needUpgrade(fragment.getActivity())) {
                NoteListFragment.showEditTipDialog(fragment.getActivity());
            } else {
                // Starts the editor with request code 1, the code under which the fragment
                // receives the edit result.
                fragment.startActivityForResult(NoteEditActivity.newNormalNoteIntent(fragment.getActivity(), item), 1, null);
            }
        } else if (which == 1) {
            // Delete checks needUpgrade against the dialog's context, whereas edit checks it
            // against the fragment's activity.
            if (NoteUtil.needUpgrade(context)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(R.string.a_dialog_title_error);
                builder.setMessage(R.string.cc_cardbase_2_3_note_edit_tip);
                AppUtils.showDialogTwoButtons(builder, R.string.ok_button, new EditTipDialogListener(this),
                    R.string.cancle_button, null);
            } else {
                LogAgent.action("CCGroupNotes",
                    "select_note_more_delete", LogAgent.json().add("type", 0).get());
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                String string = context.getString(R.string.cc_cardbase_2_3_note_delete);
                builder.setTitle(string);
                builder.setNegativeButton(context.getString(R.string.cancel_button), null);
                // The cancel button has no listener, so dismissing the dialog leaves the note
                // untouched.
                builder.setPositiveButton(context.getString(R.string.ok_button), new DeleteConfirmListener(this));
                builder.show();
            }
        }
    }
}
