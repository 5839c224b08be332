/*
 * Keeps at most one voice item playing by remembering the last started NoteVoiceItemView in the
 * activity's voiceItemView. It stops the previous item when another one starts.
 */
package com.pelrofen.camcard.note.activities;

import com.pelrofen.camcard.note.views.NoteVoiceItemView;

class VoiceItemPlayListener implements NoteVoiceItemView.VoicePlayListener {
    final NoteEditActivity activity;

    VoiceItemPlayListener(NoteEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPlayStarted(NoteVoiceItemView itemView) {
        // Only one voice item plays at a time.
        if (this.activity.voiceItemView != null) {
            this.activity.voiceItemView.stopPlaying();
        }
        this.activity.voiceItemView = itemView;
    }
}
