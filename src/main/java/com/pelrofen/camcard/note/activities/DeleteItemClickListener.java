/*
 * Once the dialog is confirmed, deletes one voice item from both the activity's audioItems list
 * and voiceContentLayout. It hides voiceLabel when none remain, then refreshes the save button.
 */
package com.pelrofen.camcard.note.activities;

import android.content.DialogInterface;
import android.view.View;

import com.pelrofen.camcard.note.views.NoteItemView;

class DeleteItemClickListener implements DialogInterface.OnClickListener {
    final NoteEditActivity activity;
    final NoteItemView itemView;

    DeleteItemClickListener(NoteEditActivity activity, NoteItemView view) {
        this.activity = activity;
        this.itemView = view;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The view's position in the layout is used as the list index, so audioItems and the
        // layout's children must be kept in the same order.
        int index = this.activity.voiceContentLayout.indexOfChild(this.itemView);
        this.activity.audioItems.remove(index);
        this.activity.voiceContentLayout.removeViewAt(index);
        if (this.activity.audioItems.size() == 0) {
            this.activity.voiceLabel.setVisibility(View.GONE);
        }
        this.activity.updateSaveButton();
    }
}
