/*
 * When a clip starts, stops every voice view this binder has made, the starting one included, and
 * marks each as not playing, then logs the play with the binder's log type.
 */
package com.pelrofen.camcard.note.list.binder;

import com.pelrofen.camcard.note.views.NoteVoiceItemView;
import com.pelrofen.logagent.LogAgent;

class NoteVoicePlayListener implements NoteVoiceItemView.VoicePlayListener {

    final NoteItemBinder binder;

    NoteVoicePlayListener(NoteItemBinder binder) {
        this.binder = binder;
    }

    @Override
    public void onPlayStarted(NoteVoiceItemView playingItem) {
        for (NoteVoiceItemView item : binder.voiceViews) {
            item.stopPlaying();
            item.setPlaying(false);
        }
        LogAgent.action("CCGroupNotes",
            "select_play_audio", LogAgent.json().add("type", binder.getLogType()).get());
    }
}
