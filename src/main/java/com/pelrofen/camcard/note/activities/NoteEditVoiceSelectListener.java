/*
 * Keeps one voice item playing at a time. When a view starts playing, the previously stored
 * voiceItemView is stopped and the new view is stored in its place.
 */
package com.pelrofen.camcard.note.activities;

import com.pelrofen.camcard.note.views.NoteVoiceItemView;

class NoteEditVoiceSelectListener implements NoteVoiceItemView.VoicePlayListener {
    final NoteEditActivity activity;

    NoteEditVoiceSelectListener(NoteEditActivity noteEditActivity) {
        this.activity = noteEditActivity;
    }

    @Override // com.pelrofen.camcard.note.views.NoteVoiceItemView.VoicePlayListener
    public void onPlayStarted(NoteVoiceItemView noteVoiceItemView) {
        NoteVoiceItemView noteVoiceItemView2 = this.activity.voiceItemView;
        // The stored view is null before the first playback, so there is nothing to stop.
        if (noteVoiceItemView2 != null) {
            noteVoiceItemView2.stopPlaying();
        }
        this.activity.voiceItemView = noteVoiceItemView;
    }
}
