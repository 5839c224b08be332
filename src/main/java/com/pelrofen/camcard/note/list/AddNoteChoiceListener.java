/*
 * Handles the note type chosen in the add-note dialog for a NoteListFragment. If
 * NoteUtil.needUpgrade reports that an upgrade is needed, only the edit tip dialog is shown.
 * Otherwise it builds a new note item of the chosen type for the presenter's contact and passes it
 * to NoteEditActivity through that activity's intent factory. The activity is started with request
 * code 1, so the result returns to the fragment.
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

class AddNoteChoiceListener implements DialogInterface.OnClickListener {
    final AddNoteClickListener clickListener;

    AddNoteChoiceListener(AddNoteClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (NoteUtil.needUpgrade(this.clickListener.fragment.getActivity())) {
            NoteListFragment.showEditTipDialog(this.clickListener.fragment.getActivity());
        } else {
            // NORMAL_TYPE is 1 and VISIT_TYPE is 2; any other which value starts nothing.
            if (which == AddNoteDialog.NORMAL_TYPE) {
                LogAgent.action("CCGroupNotes", "add_notes_commonnote", null);
                NoteItem item = new NormalNoteItem();
                item.setContactId(clickListener.fragment.presenter.getContactId());
                Intent intent = NoteEditActivity.newNormalNoteIntent(clickListener.fragment.getActivity(), item);
                clickListener.fragment.startActivityForResult(intent, 1);
            } else if (which == AddNoteDialog.VISIT_TYPE){
                LogAgent.action("CCGroupNotes", "add_notes_visitlog", null);
                VisitNoteItem item = new VisitNoteItem();
                item.setContactId(clickListener.fragment.presenter.getContactId());
                // The contact id is turned into a string by joining it to "" before the name
                // lookup, and the name found becomes the visit target.
                item.setVisitTarget(NoteUtil.getContactName(clickListener.fragment.getActivity(), "" + clickListener.fragment.presenter.getContactId()));
                Intent intent = NoteEditActivity.newVisitNoteIntent(clickListener.fragment.getActivity(), item);
                clickListener.fragment.startActivityForResult(intent, 1);
            }
        }
    }
}
