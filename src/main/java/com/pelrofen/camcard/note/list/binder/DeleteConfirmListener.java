/*
 * Confirms deletion of a normal note, reaching the note through the chain of listeners that opened
 * this dialog.
 */
package com.pelrofen.camcard.note.list.binder;

import android.content.DialogInterface;

import com.pelrofen.util.NoteUtil;

class DeleteConfirmListener implements DialogInterface.OnClickListener {

    final GroupMoreMenuListener dialogOwner;

    DeleteConfirmListener(GroupMoreMenuListener listener) {
        dialogOwner = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        NoteUtil.deleteNote(dialogOwner.context, dialogOwner.owner.owner.noteItem);
        // The change listener is optional; when set, it hears of the deletion only after the note
        // is deleted.
        if (dialogOwner.owner.owner.changeListener != null) {
            dialogOwner.owner.owner.changeListener.onDataChanged();
        }
    }
}
