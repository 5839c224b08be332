/*
 * Connects one voice row to AudioPlayer playback events, animating its icon while playing and
 * resetting it when playback is done.
 */
package com.pelrofen.camcard.note.views;

import android.graphics.drawable.AnimationDrawable;

import app.media.AudioPlayer;

import com.pelrofen.BCRLite.R;

class VoicePlaybackCallback implements AudioPlayer.PlayCallback {
    final NoteVoiceItemView voiceItem;

    VoicePlaybackCallback(NoteVoiceItemView itemView) {
        this.voiceItem = itemView;
    }

    @Override
    public void onFinish(boolean success) {
        // Success and failure both reset the row.
        voiceItem.stopPlaying();
    }

    @Override
    public void onPlay() {
        voiceItem.icon.setImageResource(R.drawable.note_voice_animation_list);
        // Assumes the newly set drawable is an AnimationDrawable.
        AnimationDrawable animationDrawable = (AnimationDrawable) voiceItem.icon.getDrawable();
        animationDrawable.start();

    }
}
