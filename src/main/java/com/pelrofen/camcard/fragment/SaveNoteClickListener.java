package com.pelrofen.camcard.fragment;

import android.content.DialogInterface;

/**
 * OK on the note dialog: the typed note is saved to the card.
 */
class SaveNoteClickListener implements DialogInterface.OnClickListener {
    final NoteEditDialogFragment fragment;

    SaveNoteClickListener(NoteEditDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.saveNote(fragment.getActivity(), fragment.noteEditText.getText().toString(), fragment.contactId);
    }
}
