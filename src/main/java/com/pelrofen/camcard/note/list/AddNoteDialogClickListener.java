/*
 * Handles the choice made in the add-note dialog. Unless the notes need an upgrade, it builds an
 * empty note of the chosen kind for the list's contact and opens the note editor for it. Both
 * paths use request code 1, which NoteListFragment.onActivityResult turns into a scroll to the
 * first row when the editor returns RESULT_OK and the presenter does not handle the result.
 */
package com.pelrofen.camcard.note.list;

import android.content.DialogInterface;
import android.content.Intent;

import com.pelrofen.camcard.note.activities.NoteEditActivity;
import com.pelrofen.camcard.note.list.datamodal.NormalNoteItem;
import com.pelrofen.camcard.note.list.datamodal.NoteItem;
import com.pelrofen.camcard.note.list.datamodal.VisitNoteItem;
import com.pelrofen.logagent.LogAgent;
import com.pelrofen.util.NoteUtil;

class AddNoteDialogClickListener implements DialogInterface.OnClickListener {
    final AddNoteClickListener owner;

    AddNoteDialogClickListener(AddNoteClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // When an upgrade is needed, no note is created and the tip dialog is shown instead,
        // whichever item was chosen.
        if (NoteUtil.needUpgrade(owner.fragment.getActivity())) {
            NoteListFragment.showEditTipDialog(owner.fragment.getActivity());
        } else {
            // Any which value other than POSITIVE or NEGATIVE does nothing.
            if (which == DialogButtonHelper.POSITIVE) {
                // 点击了添加普通便签
                LogAgent.action("CCGroupNotes", "add_notes_commonnote", null);
                NoteItem model = new NormalNoteItem();
                model.setContactId(((NoteListPresenterImpl) owner.fragment.presenter).getContactId());
                Intent i = NoteEditActivity.newNormalNoteIntent(owner.fragment.getActivity(), model);
                owner.fragment.startActivityForResult(i, 1, null);
            } else if (which == DialogButtonHelper.NEGATIVE) {
                // 点击了添加拜访便签
                LogAgent.action("CCGroupNotes", "add_notes_visitlog", null);
                VisitNoteItem model = new VisitNoteItem();
                model.setContactId(((NoteListPresenterImpl) owner.fragment.presenter).getContactId());
                // The contact id is turned into a string for the name lookup, e.g. 42 becomes
                // "42", and the name found becomes the visit target.
                model.setVisitTarget(NoteUtil.getContactName(owner.fragment.getActivity(),
                        "" + ((NoteListPresenterImpl) owner.fragment.presenter).getContactId()));
                Intent i = NoteEditActivity.newVisitNoteIntent(owner.fragment.getActivity(), model);
                owner.fragment.startActivityForResult(i, 1, null);
            }
        }
    }
}
