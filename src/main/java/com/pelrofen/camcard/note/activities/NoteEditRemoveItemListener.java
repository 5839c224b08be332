/*
 * Removes one voice recording when its confirmation dialog is clicked, whatever button index
 * arrives, then refreshes the save button.
 */
package com.pelrofen.camcard.note.activities;

import android.content.DialogInterface;
import android.view.View;

import com.pelrofen.camcard.note.views.NoteItemView;

class NoteEditRemoveItemListener implements DialogInterface.OnClickListener {
    final NoteEditActivity activity;
    final NoteItemView itemView;

    NoteEditRemoveItemListener(NoteEditActivity noteEditActivity, NoteItemView noteItemView) {
        this.activity = noteEditActivity;
        this.itemView = noteItemView;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialog, int which) {
        // The view's position in voiceContentLayout is also used as the index into audioItems, so
        // both must stay in the same order. For example, removing the second view, at index 1,
        // drops audioItems element 1.
        int indexOfChild = this.activity.voiceContentLayout.indexOfChild(this.itemView);
        this.activity.audioItems.remove(indexOfChild);
        this.activity.voiceContentLayout.removeViewAt(indexOfChild);
        // The voice label hides once the last recording is removed.
        if (this.activity.audioItems.size() == 0) {
            this.activity.voiceLabel.setVisibility(View.GONE);
        }
        this.activity.updateSaveButton();
    }
}
