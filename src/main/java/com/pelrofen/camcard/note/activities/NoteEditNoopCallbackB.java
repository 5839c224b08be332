/*
 * DismissCallback whose onDismiss does nothing; the activity argument is not stored.
 */
package com.pelrofen.camcard.note.activities;

import com.pelrofen.util.DismissCallback;

class NoteEditNoopCallbackB implements DismissCallback {
    NoteEditNoopCallbackB(NoteEditActivity noteEditActivity) {
    }

    @Override // com.pelrofen.util.DismissCallback
    public void onDismiss() {
    }
}
