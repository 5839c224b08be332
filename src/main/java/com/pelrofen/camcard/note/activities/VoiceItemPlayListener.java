package com.pelrofen.camcard.note.activities;

import com.pelrofen.camcard.note.views.NoteVoiceItemView;

class VoiceItemPlayListener implements NoteVoiceItemView.VoiceItemListener {
    final NoteEditActivity activity;

    VoiceItemPlayListener(NoteEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onVoiceItemPlayed(NoteVoiceItemView itemView) {
        // Only one voice item plays at a time.
        if (this.activity.playingVoiceView != null) {
            // Playing the same view again stops it here before it is kept as the current view.
            this.activity.playingVoiceView.stopPlay();
        }
        // Kept so that the next play can stop this view.
        this.activity.playingVoiceView = itemView;
    }
}
